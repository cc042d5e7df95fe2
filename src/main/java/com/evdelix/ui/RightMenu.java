/*
 * A side menu panel, inflated from a layout, that shows two collapsible groups of travel plans:
 * the user's own plans and followed plans. Each group is split into future, ongoing and past
 * HeaderListViews. init attaches click listeners to the headers. Each listener flips its section
 * between VISIBLE and GONE and swaps the indicator icon. init must run after the children exist,
 * because every view is found by id. The lists, bottom bars and add button are looked up lazily
 * and cached in fields, so callers can reach them before or after init. updateLanguage rewrites
 * the titles from string resources.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.evdelix.R;

/**
 * Only the two-argument constructor exists, so the menu is meant to be inflated from XML, not
 * built in code.
 */
public class RightMenu extends LinearLayout {
	
	//Travel Plans
	private LinearLayout plans;
	/**
	 * Icon on the own-plans header: travel_plans_plus while plans is collapsed, travel_plans_minus
	 * while it is shown; init's listener swaps it on each click.
	 */
	private ImageView travel_plans_expand_sign;
	/**
	 * Tap target for the own-plans header; its listener toggles plans.
	 */
	private LinearLayout travel_plans_expand_but;
	
	/**
	 * Header row of the future group; clicking it toggles future_plans_list through
	 * getFuturePlansList.
	 */
	private RelativeLayout future_plans_layout;
	private ImageView future_plans_expand_icon;
	/**
	 * Found only on the first setFuturePlansBottom call, so it stays null until then.
	 */
	private LinearLayout future_plans_bottom;
	/**
	 * Filled by whichever runs first: the click listener's getter, getFuturePlansList itself or
	 * clearPlansLists.
	 */
	private HeaderListView future_plans_list;
	
	private RelativeLayout ongoing_plans_layout;
	private ImageView ongoing_plans_expand_icon;
	private LinearLayout ongoing_plans_bottom;
	private HeaderListView ongoing_plans_list;
	
	private RelativeLayout past_plans_layout;
	private ImageView past_plans_expand_icon;
	private LinearLayout past_plans_bottom;
	private HeaderListView past_plans_list;
	
	/**
	 * Null until getAddBut is first called.
	 */
	private LinearLayout travel_plans_add_but;
	
	// Following Travel Plans
	private LinearLayout follow_plans;
	/**
	 * Same plus/minus role as travel_plans_expand_sign, but for follow_plans.
	 */
	private ImageView follow_travel_plans_expand_sign;
	private LinearLayout follow_travel_plans_expand_but;
	
	/**
	 * The header rows, icons, bottoms and lists below mirror the own-plans trio for followed
	 * plans.
	 */
	private RelativeLayout future_follow_plans_layout;
	private ImageView future_follow_plans_expand_icon;
	private LinearLayout future_follow_plans_bottom;
	private HeaderListView future_follow_plans_list;
	
	private RelativeLayout ongoing_follow_plans_layout;
	private ImageView ongoing_follow_plans_expand_icon;
	private LinearLayout ongoing_follow_plans_bottom;
	private HeaderListView ongoing_follow_plans_list;
	
	private RelativeLayout past_follow_plans_layout;
	private ImageView past_follow_plans_expand_icon;
	private LinearLayout past_follow_plans_bottom;
	private HeaderListView past_follow_plans_list;
	
	/**
	 * Kept for updateLanguage, which reads its strings through this context's resources.
	 */
	private Context	context;
	
    /**
     * Only stores the context; no child view is looked up here, because during XML inflation the
     * children are added after this constructor returns.
     */
    public RightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * Resolves the headers and icons and attaches six toggle listeners. Neither the constructor
     * nor onFinishInflate calls it, so it has to be called once the children are inflated. Before
     * that, findViewById finds nothing and the first setOnClickListener call throws. A second call
     * replaces the listeners with equivalent ones.
     */
    public void init() {
    	this.plans = (LinearLayout) findViewById(R.id.plans);
    	this.travel_plans_expand_sign = (ImageView) findViewById(R.id.travel_plans_expand_sign);
        this.travel_plans_expand_but = (LinearLayout) findViewById(R.id.travel_plans_expand_but);
        
        travel_plans_expand_but.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, INVISIBLE included, counts as collapsed. Example:
				// plans VISIBLE becomes GONE with the plus icon; the next click makes it VISIBLE
				// with the minus icon.
				if (plans.getVisibility()==View.VISIBLE) {
					plans.setVisibility(View.GONE);
					travel_plans_expand_sign.setImageResource(R.drawable.travel_plans_plus);
				} else {
					plans.setVisibility(View.VISIBLE);
					travel_plans_expand_sign.setImageResource(R.drawable.travel_plans_minus);
				}				
			}
		});
        
        this.future_plans_layout = (RelativeLayout) findViewById(R.id.future_plans_layout);
        this.future_plans_expand_icon = (ImageView) findViewById(R.id.future_plans_expand_icon);
        
        this.ongoing_plans_layout = (RelativeLayout) findViewById(R.id.ongoing_plans_layout);
        this.ongoing_plans_expand_icon = (ImageView) findViewById(R.id.ongoing_plans_expand_icon);
        
        this.past_plans_layout = (RelativeLayout) findViewById(R.id.past_plans_layout);
        this.past_plans_expand_icon = (ImageView) findViewById(R.id.past_plans_expand_icon);
        
        future_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses the getter rather than the field, so the list is found and its scroll bars
				// are turned off even if no list method has been called yet.
				if (getFuturePlansList().getVisibility() == View.VISIBLE) {
					getFuturePlansList().setVisibility(View.GONE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getFuturePlansList().setVisibility(View.VISIBLE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
        
        // Same toggle as above, for the ongoing list.
        ongoing_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getOngoingPlansList().getVisibility() == View.VISIBLE) {
					getOngoingPlansList().setVisibility(View.GONE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getOngoingPlansList().setVisibility(View.VISIBLE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
        
        past_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The icon follows the new state: trip_closed_sign after hiding, trip_opened_sign
				// after showing.
				if (getPastPlansList().getVisibility() == View.VISIBLE) {
					getPastPlansList().setVisibility(View.GONE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getPastPlansList().setVisibility(View.VISIBLE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
        
        //Following
    	this.follow_plans = (LinearLayout) findViewById(R.id.follow_plans);
        // The followed section is wired exactly like the own-plans section, with its own fields
        // and ids but the same drawables.
        this.follow_travel_plans_expand_but = (LinearLayout) findViewById(R.id.follow_travel_plans_expand_but);
        this.follow_travel_plans_expand_sign = (ImageView) findViewById(R.id.follow_travel_plans_expand_sign);
        
        follow_travel_plans_expand_but.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same VISIBLE/GONE flip as the own-plans header, using the same plus and minus
				// drawables.
				if (follow_plans.getVisibility()==View.VISIBLE) {
					follow_plans.setVisibility(View.GONE);
					follow_travel_plans_expand_sign.setImageResource(R.drawable.travel_plans_plus);
				} else {
					follow_plans.setVisibility(View.VISIBLE);
					follow_travel_plans_expand_sign.setImageResource(R.drawable.travel_plans_minus);
				}				
			}
		});
        
        this.future_follow_plans_layout = (RelativeLayout) findViewById(R.id.future_follow_plans_layout);
        this.future_follow_plans_expand_icon = (ImageView) findViewById(R.id.future_follow_plans_expand_icon);
        
        this.ongoing_follow_plans_layout = (RelativeLayout) findViewById(R.id.ongoing_follow_plans_layout);
        this.ongoing_follow_plans_expand_icon = (ImageView) findViewById(R.id.ongoing_follow_plans_expand_icon);
        
        this.past_follow_plans_layout = (RelativeLayout) findViewById(R.id.past_follow_plans_layout);
        this.past_follow_plans_expand_icon = (ImageView) findViewById(R.id.past_follow_plans_expand_icon);
        
        // Toggles the future followed list; the icon is trip_opened_sign when the list is shown
        // and trip_closed_sign when it is hidden.
        future_follow_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getFutureFollowPlansList().getVisibility() == View.VISIBLE) {
					getFutureFollowPlansList().setVisibility(View.GONE);
					future_follow_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getFutureFollowPlansList().setVisibility(View.VISIBLE);
					future_follow_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
        
        ongoing_follow_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getOngoingFollowPlansList().getVisibility() == View.VISIBLE) {
					getOngoingFollowPlansList().setVisibility(View.GONE);
					ongoing_follow_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getOngoingFollowPlansList().setVisibility(View.VISIBLE);
					ongoing_follow_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
        
        // Last of the six toggles; each one owns a separate list and icon, so the sections open
        // and close independently.
        past_follow_plans_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getPastFollowPlansList().getVisibility() == View.VISIBLE) {
					getPastFollowPlansList().setVisibility(View.GONE);
					past_follow_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					getPastFollowPlansList().setVisibility(View.VISIBLE);
					past_follow_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);					
				}
			}
		});
    }
    
    /**
     * Only forwards to super; init is not started from here.
     */
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
    }
    
    /**
     * Looks up the add button on the first call and caches it; later calls return the same
     * reference without searching again.
     */
    public LinearLayout getAddBut() {
    	if (travel_plans_add_but == null) {
    		travel_plans_add_but = (LinearLayout) findViewById(R.id.travel_plans_add_but);
    	}
    	return travel_plans_add_but;
    }
    
    /**
     * flag goes straight to setVisibility, so it should be View.VISIBLE, View.INVISIBLE or
     * View.GONE. The view is found on first use and then cached.
     */
    public void setFuturePlansBottom(int flag) {
    	if (future_plans_bottom == null) {
    		future_plans_bottom = (LinearLayout) findViewById(R.id.future_plans_bottom);
    	}
    	future_plans_bottom.setVisibility(flag);
    }
    
    public void setOngoingPlansBottom(int flag) {
    	if (ongoing_plans_bottom == null) {
    		ongoing_plans_bottom = (LinearLayout) findViewById(R.id.ongoing_plans_bottom);
    	}
    	ongoing_plans_bottom.setVisibility(flag);
    }
    
    public void setPastPlansBottom(int flag) {
    	if (past_plans_bottom == null) {
    		past_plans_bottom = (LinearLayout) findViewById(R.id.past_plans_bottom);
    	}
    	past_plans_bottom.setVisibility(flag);
    }
    
    /**
     * Same lazy lookup and direct visibility flag as setFuturePlansBottom, for the followed
     * groups.
     */
    public void setFutureFollowPlansBottom(int flag) {
    	if (future_follow_plans_bottom == null) {
    		future_follow_plans_bottom = (LinearLayout) findViewById(R.id.future_follow_plans_bottom);
    	}
    	future_follow_plans_bottom.setVisibility(flag);
    }
    
    public void setOngoingFollowPlansBottom(int flag) {
    	if (ongoing_follow_plans_bottom == null) {
    		ongoing_follow_plans_bottom = (LinearLayout) findViewById(R.id.ongoing_follow_plans_bottom);
    	}
    	ongoing_follow_plans_bottom.setVisibility(flag);
    }
    
    public void setPastFollowPlansBottom(int flag) {
    	if (past_follow_plans_bottom == null) {
    		past_follow_plans_bottom = (LinearLayout) findViewById(R.id.past_follow_plans_bottom);
    	}
    	past_follow_plans_bottom.setVisibility(flag);
    }
    
    /**
     * Despite its name, this removes no items. It fetches the three own-plan lists again by id,
     * overwrites the cached fields and turns off their scroll bars. After it runs, the getters
     * return these references without another lookup.
     */
    public void clearPlansLists() {
    	// Assigned unconditionally, unlike in the getters, so calling this replaces whatever was
    	// cached.
    	future_plans_list = (HeaderListView) findViewById(R.id.future_plans_list);
    	future_plans_list.setVerticalScrollBarEnabled(false);
   	   	future_plans_list.setHorizontalScrollBarEnabled(false);
    	past_plans_list = (HeaderListView) findViewById(R.id.past_plans_list);
    	past_plans_list.setVerticalScrollBarEnabled(false);
   	    past_plans_list.setHorizontalScrollBarEnabled(false);
    	ongoing_plans_list = (HeaderListView) findViewById(R.id.ongoing_plans_list);
    	ongoing_plans_list.setVerticalScrollBarEnabled(false);
   	    ongoing_plans_list.setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * Same re-lookup and scroll bar setup as clearPlansLists, for the three followed lists.
     */
    public void clearFollowingLists() {
    	future_follow_plans_list = (HeaderListView) findViewById(R.id.future_follow_plans_list);
    	future_follow_plans_list.setVerticalScrollBarEnabled(false);
   	   	future_follow_plans_list.setHorizontalScrollBarEnabled(false);
    	past_follow_plans_list = (HeaderListView) findViewById(R.id.past_follow_plans_list);
    	past_follow_plans_list.setVerticalScrollBarEnabled(false);
   	    past_follow_plans_list.setHorizontalScrollBarEnabled(false);
    	ongoing_follow_plans_list = (HeaderListView) findViewById(R.id.ongoing_follow_plans_list);
    	ongoing_follow_plans_list.setVerticalScrollBarEnabled(false);
   	    ongoing_follow_plans_list.setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * Looks up the list once and caches it. Scroll bars are disabled only on that first lookup, so
     * later settings made on the cached view are kept.
     */
    public HeaderListView getFuturePlansList() {
    	if (future_plans_list == null) {
    		future_plans_list = (HeaderListView) findViewById(R.id.future_plans_list);
        	future_plans_list.setVerticalScrollBarEnabled(false);
       	   	future_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return future_plans_list;
    }
    
    /**
     * Same lazy lookup as getFuturePlansList; the ongoing getter below follows it too.
     */
    public HeaderListView getPastPlansList() {
    	if (past_plans_list == null) {
    		past_plans_list = (HeaderListView) findViewById(R.id.past_plans_list);
    		past_plans_list.setVerticalScrollBarEnabled(false);
       	    past_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return past_plans_list;
    }
    
    public HeaderListView getOngoingPlansList() {
    	if (ongoing_plans_list == null) {
    		ongoing_plans_list = (HeaderListView) findViewById(R.id.ongoing_plans_list);
    		ongoing_plans_list.setVerticalScrollBarEnabled(false);
       	    ongoing_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return ongoing_plans_list;
    }
    
    /**
     * The three followed-list getters use the same lazy pattern as the own-plan getters.
     */
    public HeaderListView getFutureFollowPlansList() {
    	if (future_follow_plans_list == null) {
    		future_follow_plans_list = (HeaderListView) findViewById(R.id.future_follow_plans_list);
        	future_follow_plans_list.setVerticalScrollBarEnabled(false);
       	   	future_follow_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return future_follow_plans_list;
    }
    
    public HeaderListView getPastFollowPlansList() {
    	if (past_follow_plans_list == null) {
    		past_follow_plans_list = (HeaderListView) findViewById(R.id.past_follow_plans_list);
    		past_follow_plans_list.setVerticalScrollBarEnabled(false);
       	    past_follow_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return past_follow_plans_list;
    }
    
    public HeaderListView getOngoingFollowPlansList() {
    	if (ongoing_follow_plans_list == null) {
    		ongoing_follow_plans_list = (HeaderListView) findViewById(R.id.ongoing_follow_plans_list);
    		ongoing_follow_plans_list.setVerticalScrollBarEnabled(false);
       	    ongoing_follow_plans_list.setHorizontalScrollBarEnabled(false);
    	}
    	
    	return ongoing_follow_plans_list;
    }
    
    /**
     * Rewrites every menu title from the stored context's string resources, so calling it after a
     * locale change relabels the menu without re-inflating. The followed section's future, ongoing
     * and past titles reuse the own section's strings.
     */
    public void updateLanguage() {    	
    	((TextView) this.findViewById(R.id.right_menu_tp_title)).
    		setText(context.getResources().getString(R.string.right_menu_tp_title));
    	((TextView) this.findViewById(R.id.right_menu_tp_add)).
    		setText(context.getResources().getString(R.string.right_menu_tp_add));
    	((TextView) this.findViewById(R.id.right_menu_future_title)).
    		setText(context.getResources().getString(R.string.right_menu_future_title));
    	((TextView) this.findViewById(R.id.right_menu_ongoing_title)).
    		setText(context.getResources().getString(R.string.right_menu_ongoing_title));
    	((TextView) this.findViewById(R.id.right_menu_past_title)).
    		setText(context.getResources().getString(R.string.right_menu_past_title));
    	((TextView) this.findViewById(R.id.right_menu_tp_add)).
    		setText(context.getResources().getString(R.string.right_menu_tp_add));
    	((TextView) this.findViewById(R.id.right_menu_fl_tp_title)).
    		setText(context.getResources().getString(R.string.right_menu_fl_tp_title));
    	((TextView) this.findViewById(R.id.right_menu_future_title2)).
    		setText(context.getResources().getString(R.string.right_menu_future_title));
    	((TextView) this.findViewById(R.id.right_menu_ongoing_title2)).
    		setText(context.getResources().getString(R.string.right_menu_ongoing_title));
    	((TextView) this.findViewById(R.id.right_menu_past_title2)).
    		setText(context.getResources().getString(R.string.right_menu_past_title));
    }
    
}

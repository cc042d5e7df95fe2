/*
 * Composes one message to several recipients, chosen as tokens in a completion view, with a list
 * of candidate people shown below it. Candidates come either from participants passed in the
 * arguments or from an asynchronous friends request, and AlterAdapter narrows them by the typed
 * text. savedFriends holds the full candidate set and friends holds what the adapter shows. Adding
 * a token removes a matching entry from both, and removing a token puts a copy back. Sending makes
 * one request per recipient, each success in onResponse triggering the next, and the screen pops
 * off the back stack once every recipient has succeeded.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.MessagesAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.SearchAPI;
import com.evdelix.db.DB;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.db.User;
import com.evdelix.ui.ContactsCompletionView;
import com.evdelix.utils.JsonUtils;
import com.evdelix.utils.UiUtils;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComposeFragment extends BaseNextToFragment implements CallBackInterface, TokenCompleteTextView.TokenListener
{
	private ContactsCompletionView searchView;
	private ListView autocomplete;
	private EditText body;
	private View view;
	private ImageButton send_msg_but;
	/**
	 * Recipients in the order their tokens were added; the head is always the next one to send to.
	 */
	private ArrayList<FriendItem> listToSend;
	private ArrayAdapter<FriendItem> adapter;
	private User user;
	/**
	 * The adapter's overrides read this field directly, so reassigning it to a new Friends object
	 * still updates what the list shows.
	 */
	private Friends friends;
	private Friends savedFriends;
	private User myUser;
	/**
	 * Raw "USERS" argument whose elements may be FriendItem or User; other types are ignored.
	 */
	private ArrayList<Object> particepents;

    private TextWatcher textWatcher;

	@Override
	public void onResume() {
		super.onResume();
		// The tracker may be null, in which case no screen view is reported.
		if (NextToApplication.tracker != null) {
		    NextToApplication.tracker.setScreenName(" NEW MESSAGE");
		    NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());		
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.compose_fragment, null, false);
		// Resize mode applies only while this screen is shown; onPause switches the window back to
		// pan mode.
		myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		searchView=(ContactsCompletionView) view.findViewById(R.id.searchView);

		autocomplete = (ListView)view.findViewById(R.id.autocomplete);
		body = (EditText)view.findViewById(R.id.body);
		send_msg_but=(ImageButton)view.findViewById(R.id.send_msg_but);
        searchView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        searchView.allowCollapse(false);

		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    result = true;
                    body.requestFocus();
                }
                return result;
            }
        });

		screenName=myActivity.getResources().getString(R.string.compose_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		listToSend=new ArrayList<FriendItem>();
		myUser = DB.getInstance(myActivity).getUser();
		Bundle bundle = getArguments();
		// Missing or mistyped arguments, including a null bundle, leave the field null instead of
		// failing.
		try{user=(User) bundle.get("USER");}catch(Exception ex){}
		try{particepents=(ArrayList<Object>) bundle.get("USERS");}catch(Exception ex){}
		searchView.setVisibility(View.VISIBLE);
		friends=new Friends();
		friends.items=new ArrayList<FriendItem>();

		if(particepents!=null){
			// This part to iterate the array over the list.
			for(int i=0;i<particepents.size();i++){
				if(particepents.get(i) instanceof FriendItem){
					FriendItem fip=(FriendItem)particepents.get(i);
					// Skips the current user and any entry with a non-positive id.
					if(myUser.id != fip.id && fip.id > 0)
						friends.items.add(fip);
				}else if(particepents.get(i) instanceof User){
					User fip=(User) particepents.get(i);
					if(myUser.id != fip.id && fip.id > 0){
						FriendItem fipn=new FriendItem();
						fipn.description=fip.description;
						fipn.fname=fip.fname;
						fipn.lname=fip.lname;
						fipn.id=fip.id;
						fipn.image=fip.image;
						fipn.friend=fip.friend;
						friends.items.add(fipn);
					}
				}
			}
			// ArrayList.clone is shallow, so both lists share the same FriendItem objects.
			savedFriends=new Friends();
			savedFriends.items=(ArrayList<FriendItem>) friends.items.clone();
		} else {
			myActivity.getMyActionBar().showProgress();
			// Asks for page 1 with up to 1000 friends; the list appears only once the response
			// arrives.
			ProfileAPI.getInstance(myActivity).getFriends(myUser.id, 1, 1000, this);
		}
		if(user!=null){
			FriendItem fi = new FriendItem();
			fi.fname=user.fname;
			fi.lname=user.lname;
			fi.id=user.id;
			searchView.addObject(fi);
		}
		
		send_msg_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recipients are validated before the body, so an empty body is reported only
				// after at least one recipient is chosen.
				if(listToSend.size()==0){
					hideKeyboard(searchView);
					searchView.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					searchView.setError(myActivity.getResources().getString(R.string.compose_select_friends_error));
				}else if(body.getText().toString().equals("")){
					hideKeyboard(body);
					body.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					body.setError(myActivity.getResources().getString(R.string.body_select_friends_error));
				}else{
					myActivity.getMyActionBar().hideErrorsNoAnimation();
					myActivity.getMyActionBar().showProgress();
					// Requests go out one recipient at a time, starting with the head of
					// listToSend. Each successful response removes the head and sends to the
					// next. When the list is empty, the screen closes.
					MessagesAPI.getInstance(myActivity).sendMessage(listToSend.get(0).id, body.getText().toString(), ComposeFragment.this);
				}
			}
		});

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {            }
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() > 0) {
                    try {
                        if (text.contains(",")) {
                            // Skips three characters per selected recipient before the typed
                            // query; with two tokens the first 6 characters are dropped. If the
                            // text is shorter than that, the exception is swallowed and the whole
                            // text is used.
                            text = text.substring(listToSend.size() * 3);
                        }
                    } catch (Exception ex) {
                    }
                    if (text.equals("") || text.equals(",, ") || text.length() <= 0) {
                        enteredText = "";
                        AlterAdapter();
                        return;
                    }
                    enteredText = text;
                    // Server search runs only when no participants were passed in; otherwise
                    // filtering is purely local.
                    if (particepents == null || particepents.size() == 0) {
                        SearchAPI.getInstance(
                                myActivity).searchUsers(enteredText, 1, 50, SearchAPI.relationTypeStranger, ComposeFragment.this
                        );
                    }
                    AlterAdapter();
                } else {
                    enteredText = "";
                    AlterAdapter();
                }
            }
        };
        searchView.addTextChangedListener(textWatcher);

		if(friends!=null){
			// Starts bound to the current friends.items list, but getCount and getItem always
			// re-read the friends field.
			adapter = new FilteredArrayAdapter<FriendItem>(myActivity,
					R.layout.friend_item, friends.items) {

				@Override
				public int getCount() {
					return (friends == null)
							|| (friends.items == null) ? 0
							: friends.items.size();
				}

				@Override
				public FriendItem getItem(int position) {
					return (friends == null)
							|| (friends.items == null) ? null
							: friends.items.get(position);
				}
				
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					
					if (convertView == null) {
						LayoutInflater l = (LayoutInflater) getContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						convertView = l
								.inflate(R.layout.contact_item,
										parent, false);
					}
					try {
						FriendItem friendItem = friends.items
								.get(position);

						ImageView user_image = (ImageView) convertView
								.findViewById(R.id.user_image);

						try {
							imageLoader.displayImage(
									friendItem.image.remote
									, user_image, options);
						} catch (Exception ex) {
						}

						((TextView) convertView
								.findViewById(R.id.user_name))
								.setText(UiUtils.capitalizeFirstLetter(friendItem.fname) + " "
										+ UiUtils.capitalizeFirstLetter(friendItem.lname));

						if (friendItem.description == null) {
							((TextView) convertView
									.findViewById(R.id.profile_title))
									.setVisibility(View.GONE);
						} else {
							((TextView) convertView
									.findViewById(R.id.profile_title))
									.setVisibility(View.VISIBLE);
							((TextView) convertView
									.findViewById(R.id.profile_title))
									.setText(friendItem.description);
						}

					} catch (Exception x) {
					}

					return convertView;
				}

				// Rejecting every object means the library's built-in filtering would keep
				// nothing; narrowing is done by AlterAdapter instead.
				@Override
				protected boolean keepObject(FriendItem obj, String mask) {
					return false;
				}
			};
			
		}
		searchView.setTokenListener(this);

		// With passed-in participants the list is shown at once; otherwise it waits for the
		// friends response.
		if(particepents!=null){
			autocomplete.setAdapter(adapter);
			autocomplete.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.grow_from_top));
		}

		autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position, long id) {
					final FriendItem item = adapter.getItem(position);
                    // The watcher is detached so that deleting the query and adding the token do
                    // not start a new search; it is re-attached 50 ms later.
                    try {
                        if (textWatcher != null)
                            searchView.removeTextChangedListener(textWatcher);
                    } catch (Exception ex) {
                    }
					// Cuts the query from the end of the field; with text "ab, jo" and query "jo",
					// characters 4 to 6 are deleted.
					if (!enteredText.isEmpty()) {
                        searchView.getEditableText().delete(
										searchView.getEditableText().length() - enteredText.length(),
										searchView.getEditableText().length()
								);
						enteredText = "";
					}
                    searchView.addObject(item);
                    if (textWatcher != null)
                        searchView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    searchView.addTextChangedListener(textWatcher);
                                } catch (Exception ex) {
                                }
                            }
                        }, 50);
				}

		});

        // The 100 ms delay lets the view attach before focus is requested and the keyboard is
        // shown.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.requestFocus();

                InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(
                        myActivity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

		return view;
	}

    /**
     * Current search query; it is empty when nothing is being filtered.
     */
    private String enteredText = "";

    /**
     * Filters the saved friends by the entered text, or restores them all when it is empty.
     */
    protected void AlterAdapter()
    {
        // Does nothing until savedFriends exists, which happens after participants are read or the
        // friends response arrives.
        if (savedFriends != null && savedFriends.items != null)
        {
            if (enteredText.isEmpty())
            {
                // An empty query restores a fresh copy of every saved candidate.
                friends = new Friends();
                friends.items = (ArrayList<FriendItem>) savedFriends.items.clone();
                adapter.notifyDataSetChanged();
            } else {
                // Keeps entries whose lowercased "fname lname" contains the lowercased query, so
                // "an s" matches "Dan Smith".
                friends.items.clear();
                for (int i = 0; i < savedFriends.items.size(); i++)
                {   String name = savedFriends.items.get(i).fname + " " + savedFriends.items.get(i).lname;
                    if (name.toLowerCase().contains(enteredText.toLowerCase()))
                        friends.items.add(savedFriends.items.get(i));
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
	public void onPause() {
		// Restores pan mode, undoing the resize mode set in onCreateView.
		myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	@Override
	public void onResponse(JSONObject response, int method, int Data, String address) {
		myActivity.getMyActionBar().hideProgress();
		// This branch appends the response's people to the shown list rather than replacing it.
		if(method==11){
			try{
				// JSONObject.get throws when the key is absent, so the catch block is the success
				// path.
				response.get("errors");
			}catch(Exception ex){
				Friends items=JsonUtils.jsonToFriends(response.toString());

				friends.items.addAll(items.items);

				if(listToSend.size()>0)
					removeAlreadySelected();

                // Drops only the first entry that has the current user's id, from both lists.
                for(int i=0;i<friends.items.size();i++){
					FriendItem fi=friends.items.get(i);
					if(fi.id==myUser.id){
                        friends.items.remove(i);
						if(savedFriends!=null)
							savedFriends.items.remove(fi);
						break;
					}
				}
				
				// The first batch of results attaches the adapter; later batches only refresh it.
				if(autocomplete.getAdapter()==null){
					autocomplete.setAdapter(adapter);
				}else
					adapter.notifyDataSetChanged();
			}
		}else if(method==9){
			try{
				if((response.get("errors"))!=null)
					myActivity.getMyActionBar().showErrors(response.toString());
			}catch(Exception ex){
				// This branch replaces both friends and savedFriends with the response's people.
				friends=JsonUtils.jsonToFriends(response.toString());
				savedFriends=new Friends();
				savedFriends.items=(ArrayList<FriendItem>) friends.items.clone();
				if(friends.items!=null){
					if(listToSend.size()>0)
						removeAlreadySelected();
					
					// The list is attached and animated only when at least one candidate came
					// back.
					if(friends.items.size()>0){
						autocomplete.setAdapter(adapter);
						autocomplete.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.grow_from_top));
					}
				}
			}
		}else if(method==20){
            // Re-toggles the keyboard 50 ms after the response, whether or not the send succeeded.
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchView.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }, 50);

			try{
				// On failure listToSend is unchanged, so the same head recipient is still first.
				if((response.get("errors"))!=null){
					c_f_params.clear();
					c_f_params.put("Status", "Failed");
					FlurryAgent.logEvent("MESSAGE_SEND", c_f_params);

					NextToApplication.tracker.send(MapBuilder.createEvent("ComposeMessage", "Sent", "Failed", null).build());
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			}catch(Exception ex){
				// On success the head is removed; with three recipients three requests run in
				// turn, and the screen pops after the third success.
				listToSend.remove(0);

				c_f_params.clear();
				c_f_params.put("Status", "Succeed");
				FlurryAgent.logEvent("MESSAGE_SEND", c_f_params);

				NextToApplication.tracker.send(MapBuilder.createEvent("ComposeMessage", "Sent", "Succeed", null).build());
				if(listToSend.size() == 0){
					// Flags the messages screen to reload, then leaves this screen.
					MessagesFragment.reloadPage = true;
					myActivity.getSupportFragmentManager().popBackStack();
				}else{
					myActivity.getMyActionBar().showProgress();
					MessagesAPI.getInstance(myActivity).sendMessage(listToSend.get(0).id, body.getText().toString(), ComposeFragment.this);
				}
			}
		}
	}

 	/**
 	 * Removes at most one entry: the first shown entry whose id matches any recipient. If that
 	 * leaves the adapter empty and savedFriends exists, the shown list is refilled from
 	 * savedFriends, which has already lost the same item.
 	 */
 	private void removeAlreadySelected()
	{
		boolean deleted = false;

		for (int i = 0; i<friends.items.size(); i++) {
			FriendItem item = friends.items.get(i);
			for (int j = 0; j<listToSend.size(); j++)
			{
				if (item.id == listToSend.get(j).id)
				{
					friends.items.remove(i);
					if (savedFriends != null)
						savedFriends.items.remove(item);
					deleted = true;
					break;
				}
			}
			if (deleted)
			{
				if (adapter.isEmpty() && savedFriends != null)
				{
					friends.items = (ArrayList<FriendItem>) savedFriends.items.clone();
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Linear scan of the shown list by id only.
	 */
	private boolean isFriendExist(FriendItem item){
		if(friends.items!=null && friends.items.size()>0){
			for(int i=0;i<friends.items.size();i++){
				if(friends.items.get(i).id==item.id)
					return true;
			}
		}
		return false;
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int method) {
		 // Progress is hidden on the UI thread, while the internet error is shown directly on the
		 // calling thread.
		 myActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		myActivity.getMyActionBar().showInternetERROR();
	}

    /**
     * Shared event parameter map, cleared before each logged send result.
     */
    private Map<String, String> c_f_params = new HashMap<String, String>();
	@Override
	public void onTokenAdded(Object arg0) {
		// The new recipient goes to the end of the send order, and its entry is dropped from the
		// candidate lists.
		listToSend.add((FriendItem)arg0);
		removeAlreadySelected();
	}

	@Override
	public void onTokenRemoved(Object arg0) {
		// A copy goes back into savedFriends once it exists. The displayed list gets it only if no entry
		// with the same id is there.
		FriendItem clonedItem=new FriendItem();
		clonedItem.fname = ((FriendItem)arg0).fname;
		clonedItem.lname = ((FriendItem)arg0).lname;
		clonedItem.description = ((FriendItem)arg0).description;
		clonedItem.friend = ((FriendItem)arg0).friend;
		clonedItem.id = ((FriendItem)arg0).id;
		clonedItem.image = ((FriendItem)arg0).image;
		clonedItem.localInvitationType = ((FriendItem)arg0).localInvitationType;
		clonedItem.SittingRequest = ((FriendItem)arg0).SittingRequest;

		if(savedFriends!=null)
			savedFriends.items.add(clonedItem);

		// Place back to array.
		if(!isFriendExist((FriendItem)arg0)){
			friends.items.add(clonedItem);
			adapter.notifyDataSetChanged();
		}
		// Removes the first element equal to the token object, using FriendItem's equals.
		listToSend.remove((FriendItem)arg0);
	}
}

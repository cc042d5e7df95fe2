/*
 * Shows a help screen of twenty collapsible question-and-answer entries and reports views of it to
 * analytics. onCreateView inflates the layout and sets the action bar title. For each entry it
 * looks up a title text, an arrow image and an answer text, and gives the title and the arrow the
 * same click handler. That handler keeps no state of its own: the answer's visibility is the
 * open/closed flag (GONE means closed, anything else means open), and the arrow drawable is
 * switched to match. onResume reports a screen view on every resume, while the Flurry and event
 * hits at the end of onCreateView fire each time the view is built.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.NextToApplication;
import com.evdelix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one field triple per entry. The fields are reassigned on every onCreateView, and the
 * anonymous listeners read them through the enclosing instance at click time, so a click acts on
 * the views stored by the most recent onCreateView.
 */
public class FAQFragment extends BaseNextToFragment {

	/**
	 * Entry 1: the title and the arrow are the click targets, and the answer text is the part that
	 * is shown or hidden; the same title/but/text naming repeats through entry 20, each bound to
	 * the matching R.id in onCreateView.
	 */
	private TextView faq1_title;
	private ImageView faq1_but;
	private TextView faq1_text;
	/**
	 * Root of the inflated faq_fragment layout; every lookup below searches under it, and
	 * onCreateView returns it.
	 */
	private View view;
	private TextView faq2_title;
	private ImageView faq2_but;
	private TextView faq2_text;
	private TextView faq3_title;
	private ImageView faq3_but;
	private TextView faq3_text;
	private TextView faq4_title;
	private ImageView faq4_but;
	private TextView faq4_text;
	private TextView faq5_title;
	private ImageView faq5_but;
	private TextView faq5_text;
	private TextView faq6_title;
	private ImageView faq6_but;
	private TextView faq6_text;
	private TextView faq7_title;
	private ImageView faq7_but;
	private TextView faq7_text;
	private TextView faq8_title;
	private ImageView faq8_but;
	private TextView faq8_text;
	private TextView faq9_title;
	private ImageView faq9_but;
	private TextView faq9_text;
	private TextView faq10_title;
	private ImageView faq10_but;
	private TextView faq10_text;
	private TextView faq11_title;
	private ImageView faq11_but;
	private TextView faq11_text;
	private TextView faq12_title;
	private ImageView faq12_but;
	private TextView faq12_text;
	private TextView faq13_title;
	private ImageView faq13_but;
	private TextView faq13_text;
	private TextView faq14_title;
	private ImageView faq14_but;
	private TextView faq14_text;
	private TextView faq15_title;
	private ImageView faq15_but;
	private TextView faq15_text;
	private TextView faq16_title;
	private ImageView faq16_but;
	private TextView faq16_text;
	private TextView faq17_title;
	private ImageView faq17_but;
	private TextView faq17_text;
	private TextView faq18_title;
	private ImageView faq18_but;
	private TextView faq18_text;
	private TextView faq19_title;
	private ImageView faq19_but;
	private TextView faq19_text;
	private TextView faq20_title;
	private ImageView faq20_but;
	private TextView faq20_text;
	
	/**
	 * Parameter map sent with the Flurry help event; nothing in this class adds entries to it, so
	 * the event is logged with an empty map.
	 */
	private Map<String, String> faq_f_params = new HashMap<String, String>();
	
	@Override
	public void onResume() {
		// Android's Fragment requires overrides of onResume to call through to super, and throws
		// SuperNotCalledException if they don't.
		super.onResume();
		// The tracker is a static field on the application class and is checked for null here
		// before use; each resume, including a return from another screen, sends one more
		// screen-view hit.
		if (NextToApplication.tracker != null) {
			// The screen name is set on the tracker before the hit is built, so the
			// ScreenViewBuilder hit is recorded as FAQ; the name stays on the tracker for later
			// hits until something sets another.
			NextToApplication.tracker.setScreenName("FAQ");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	/**
	 * Builds the view hierarchy, binds all twenty entries, and logs the help-watched events. The
	 * container argument is never used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With a null parent, LayoutInflater does not create LayoutParams for the root, so any
		// layout_* attributes on the root of faq_fragment are not applied. The framework then
		// attaches the returned view to the container.
		view = inflater.inflate(R.layout.faq_fragment, null, false);

		// Relies on the inherited myActivity already being set when the view is created; otherwise
		// these calls throw NullPointerException. The screen name comes from a string resource, so
		// it follows the device locale.
		screenName = myActivity.getResources().getString(R.string.faq_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		// The action button is hidden because this screen binds no action to it.
		myActivity.getMyActionBar().hideActionBut();

		// findViewById returns null for an id that is not in the layout, which makes the
		// setOnClickListener call below throw. The casts throw ClassCastException if the layout
		// uses another view type under these ids.
		faq1_title = (TextView) view.findViewById(R.id.faq1_title);
		faq1_but = (ImageView) view.findViewById(R.id.faq1_but);
		faq1_text = (TextView) view.findViewById(R.id.faq1_text);
		// Title tap on entry 1: if the answer is GONE it becomes VISIBLE and the arrow points
		// down, otherwise it becomes GONE and the arrow points right.
		faq1_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The test is against GONE, not VISIBLE, so an answer the layout marks INVISIBLE
				// counts as open, and its first tap collapses it fully.
				if (faq1_text.getVisibility() == View.GONE) {
					faq1_text.setVisibility(View.VISIBLE);
					// The arrow is only set here and in the else branch. Until the first tap it
					// shows whatever drawable the layout gives it, and from then on it agrees with
					// the answer's visibility.
					faq1_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq1_text.setVisibility(View.GONE);
					faq1_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		// The arrow gets the same toggle as the title. Both read faq1_text, so taps on either view
		// share one state.
		faq1_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq1_text.getVisibility() == View.GONE) {
					faq1_text.setVisibility(View.VISIBLE);
					faq1_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq1_text.setVisibility(View.GONE);
					faq1_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 2 repeats entry 1's wiring. Its state is separate, so opening it leaves entry 1 as
		// it was, and any number of answers can be open at once.
		faq2_title = (TextView) view.findViewById(R.id.faq2_title);
		faq2_but = (ImageView) view.findViewById(R.id.faq2_but);
		faq2_text = (TextView) view.findViewById(R.id.faq2_text);
		// Neither listener reads its View argument v; the target is fixed by the faq2 fields the
		// body uses, not by which view was tapped.
		faq2_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq2_text.getVisibility() == View.GONE) {
					faq2_text.setVisibility(View.VISIBLE);
					faq2_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq2_text.setVisibility(View.GONE);
					faq2_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq2_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq2_text.getVisibility() == View.GONE) {
					faq2_text.setVisibility(View.VISIBLE);
					faq2_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq2_text.setVisibility(View.GONE);
					faq2_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 3: the three ids must exist in faq_fragment. A missing answer id fails later than
		// a missing title or arrow id, with the NullPointerException raised on the first tap
		// instead of here.
		faq3_title = (TextView) view.findViewById(R.id.faq3_title);
		faq3_but = (ImageView) view.findViewById(R.id.faq3_but);
		faq3_text = (TextView) view.findViewById(R.id.faq3_text);
		faq3_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq3_text.getVisibility() == View.GONE) {
					faq3_text.setVisibility(View.VISIBLE);
					faq3_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq3_text.setVisibility(View.GONE);
					faq3_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq3_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq3_text.getVisibility() == View.GONE) {
					faq3_text.setVisibility(View.VISIBLE);
					faq3_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq3_text.setVisibility(View.GONE);
					faq3_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 4, starting from GONE: a tap on the title sets it VISIBLE with the down arrow, and
		// a tap on the arrow sets it GONE with the right arrow. Two taps on any mix of the two
		// views return to the start.
		faq4_title = (TextView) view.findViewById(R.id.faq4_title);
		faq4_but = (ImageView) view.findViewById(R.id.faq4_but);
		faq4_text = (TextView) view.findViewById(R.id.faq4_text);
		faq4_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq4_text.getVisibility() == View.GONE) {
					faq4_text.setVisibility(View.VISIBLE);
					faq4_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq4_text.setVisibility(View.GONE);
					faq4_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq4_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq4_text.getVisibility() == View.GONE) {
					faq4_text.setVisibility(View.VISIBLE);
					faq4_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq4_text.setVisibility(View.GONE);
					faq4_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 5: only these two listeners change the answer's visibility. Each new onCreateView
		// inflates a fresh layout, so every entry goes back to the state the layout gives it.
		faq5_title = (TextView) view.findViewById(R.id.faq5_title);
		faq5_but = (ImageView) view.findViewById(R.id.faq5_but);
		faq5_text = (TextView) view.findViewById(R.id.faq5_text);
		faq5_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq5_text.getVisibility() == View.GONE) {
					faq5_text.setVisibility(View.VISIBLE);
					faq5_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq5_text.setVisibility(View.GONE);
					faq5_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq5_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq5_text.getVisibility() == View.GONE) {
					faq5_text.setVisibility(View.VISIBLE);
					faq5_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq5_text.setVisibility(View.GONE);
					faq5_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 6 is bound the same way. The listeners run on the main thread, so the visibility
		// check and the change in each tap cannot interleave with another tap.
		faq6_title = (TextView) view.findViewById(R.id.faq6_title);
		faq6_but = (ImageView) view.findViewById(R.id.faq6_but);
		faq6_text = (TextView) view.findViewById(R.id.faq6_text);
		faq6_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq6_text.getVisibility() == View.GONE) {
					faq6_text.setVisibility(View.VISIBLE);
					faq6_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq6_text.setVisibility(View.GONE);
					faq6_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq6_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq6_text.getVisibility() == View.GONE) {
					faq6_text.setVisibility(View.VISIBLE);
					faq6_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq6_text.setVisibility(View.GONE);
					faq6_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 7: setVisibility(GONE) also removes the answer's space from the layout, which is
		// why closing an entry moves the entries below it up.
		faq7_title = (TextView) view.findViewById(R.id.faq7_title);
		faq7_but = (ImageView) view.findViewById(R.id.faq7_but);
		faq7_text = (TextView) view.findViewById(R.id.faq7_text);
		faq7_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq7_text.getVisibility() == View.GONE) {
					faq7_text.setVisibility(View.VISIBLE);
					faq7_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq7_text.setVisibility(View.GONE);
					faq7_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq7_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq7_text.getVisibility() == View.GONE) {
					faq7_text.setVisibility(View.VISIBLE);
					faq7_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq7_text.setVisibility(View.GONE);
					faq7_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 8: each listener is its own anonymous OnClickListener instance, two per entry and
		// forty in all for this screen.
		faq8_title = (TextView) view.findViewById(R.id.faq8_title);
		faq8_but = (ImageView) view.findViewById(R.id.faq8_but);
		faq8_text = (TextView) view.findViewById(R.id.faq8_text);
		faq8_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq8_text.getVisibility() == View.GONE) {
					faq8_text.setVisibility(View.VISIBLE);
					faq8_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq8_text.setVisibility(View.GONE);
					faq8_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq8_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq8_text.getVisibility() == View.GONE) {
					faq8_text.setVisibility(View.VISIBLE);
					faq8_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq8_text.setVisibility(View.GONE);
					faq8_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 9: faq_arrow_down and faq_arrow_right are the only two drawables any arrow gets,
		// for open and closed in that order.
		faq9_title = (TextView) view.findViewById(R.id.faq9_title);
		faq9_but = (ImageView) view.findViewById(R.id.faq9_but);
		faq9_text = (TextView) view.findViewById(R.id.faq9_text);
		faq9_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq9_text.getVisibility() == View.GONE) {
					faq9_text.setVisibility(View.VISIBLE);
					faq9_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq9_text.setVisibility(View.GONE);
					faq9_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq9_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq9_text.getVisibility() == View.GONE) {
					faq9_text.setVisibility(View.VISIBLE);
					faq9_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq9_text.setVisibility(View.GONE);
					faq9_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entries 10 to 20 use two-digit ids such as R.id.faq10_title; each lookup matches only
		// its exact id, so faq1 and faq10 never collide.
		faq10_title = (TextView) view.findViewById(R.id.faq10_title);
		faq10_but = (ImageView) view.findViewById(R.id.faq10_but);
		faq10_text = (TextView) view.findViewById(R.id.faq10_text);
		faq10_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq10_text.getVisibility() == View.GONE) {
					faq10_text.setVisibility(View.VISIBLE);
					faq10_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq10_text.setVisibility(View.GONE);
					faq10_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq10_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq10_text.getVisibility() == View.GONE) {
					faq10_text.setVisibility(View.VISIBLE);
					faq10_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq10_text.setVisibility(View.GONE);
					faq10_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 11 toggles only faq11_text and faq11_but; a copy-paste slip in any field name here
		// would make a tap toggle a different entry.
		faq11_title = (TextView) view.findViewById(R.id.faq11_title);
		faq11_but = (ImageView) view.findViewById(R.id.faq11_but);
		faq11_text = (TextView) view.findViewById(R.id.faq11_text);
		faq11_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq11_text.getVisibility() == View.GONE) {
					faq11_text.setVisibility(View.VISIBLE);
					faq11_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq11_text.setVisibility(View.GONE);
					faq11_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq11_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq11_text.getVisibility() == View.GONE) {
					faq11_text.setVisibility(View.VISIBLE);
					faq11_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq11_text.setVisibility(View.GONE);
					faq11_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 12 follows the same title, arrow and answer lookup order; the order does not
		// matter, because the listeners run only after onCreateView has returned.
		faq12_title = (TextView) view.findViewById(R.id.faq12_title);
		faq12_but = (ImageView) view.findViewById(R.id.faq12_but);
		faq12_text = (TextView) view.findViewById(R.id.faq12_text);
		faq12_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq12_text.getVisibility() == View.GONE) {
					faq12_text.setVisibility(View.VISIBLE);
					faq12_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq12_text.setVisibility(View.GONE);
					faq12_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq12_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq12_text.getVisibility() == View.GONE) {
					faq12_text.setVisibility(View.VISIBLE);
					faq12_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq12_text.setVisibility(View.GONE);
					faq12_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 13: both views toggle the same answer, so a fast double tap on the title opens it
		// and then closes it again.
		faq13_title = (TextView) view.findViewById(R.id.faq13_title);
		faq13_but = (ImageView) view.findViewById(R.id.faq13_but);
		faq13_text = (TextView) view.findViewById(R.id.faq13_text);
		faq13_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq13_text.getVisibility() == View.GONE) {
					faq13_text.setVisibility(View.VISIBLE);
					faq13_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq13_text.setVisibility(View.GONE);
					faq13_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq13_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq13_text.getVisibility() == View.GONE) {
					faq13_text.setVisibility(View.VISIBLE);
					faq13_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq13_text.setVisibility(View.GONE);
					faq13_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 14 reads its state from the live view on each tap instead of from a stored flag,
		// so it cannot drift from what is on screen.
		faq14_title = (TextView) view.findViewById(R.id.faq14_title);
		faq14_but = (ImageView) view.findViewById(R.id.faq14_but);
		faq14_text = (TextView) view.findViewById(R.id.faq14_text);
		faq14_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq14_text.getVisibility() == View.GONE) {
					faq14_text.setVisibility(View.VISIBLE);
					faq14_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq14_text.setVisibility(View.GONE);
					faq14_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq14_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq14_text.getVisibility() == View.GONE) {
					faq14_text.setVisibility(View.VISIBLE);
					faq14_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq14_text.setVisibility(View.GONE);
					faq14_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 15: the drawables are loaded by id on each toggle, and there is no caching here.
		faq15_title = (TextView) view.findViewById(R.id.faq15_title);
		faq15_but = (ImageView) view.findViewById(R.id.faq15_but);
		faq15_text = (TextView) view.findViewById(R.id.faq15_text);
		faq15_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq15_text.getVisibility() == View.GONE) {
					faq15_text.setVisibility(View.VISIBLE);
					faq15_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq15_text.setVisibility(View.GONE);
					faq15_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq15_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq15_text.getVisibility() == View.GONE) {
					faq15_text.setVisibility(View.VISIBLE);
					faq15_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq15_text.setVisibility(View.GONE);
					faq15_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 16 is wired like the others. The framework restores saved view state only for
		// views that save it, and nothing in this class saves or restores visibility.
		faq16_title = (TextView) view.findViewById(R.id.faq16_title);
		faq16_but = (ImageView) view.findViewById(R.id.faq16_but);
		faq16_text = (TextView) view.findViewById(R.id.faq16_text);
		faq16_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq16_text.getVisibility() == View.GONE) {
					faq16_text.setVisibility(View.VISIBLE);
					faq16_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq16_text.setVisibility(View.GONE);
					faq16_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq16_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq16_text.getVisibility() == View.GONE) {
					faq16_text.setVisibility(View.VISIBLE);
					faq16_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq16_text.setVisibility(View.GONE);
					faq16_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 17: the listener fields are assigned again on each onCreateView, so any earlier
		// listeners now read the newest views.
		faq17_title = (TextView) view.findViewById(R.id.faq17_title);
		faq17_but = (ImageView) view.findViewById(R.id.faq17_but);
		faq17_text = (TextView) view.findViewById(R.id.faq17_text);
		faq17_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq17_text.getVisibility() == View.GONE) {
					faq17_text.setVisibility(View.VISIBLE);
					faq17_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq17_text.setVisibility(View.GONE);
					faq17_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq17_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq17_text.getVisibility() == View.GONE) {
					faq17_text.setVisibility(View.VISIBLE);
					faq17_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq17_text.setVisibility(View.GONE);
					faq17_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 18 uses the same two-listener toggle as entry 1.
		faq18_title = (TextView) view.findViewById(R.id.faq18_title);
		faq18_but = (ImageView) view.findViewById(R.id.faq18_but);
		faq18_text = (TextView) view.findViewById(R.id.faq18_text);
		faq18_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq18_text.getVisibility() == View.GONE) {
					faq18_text.setVisibility(View.VISIBLE);
					faq18_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq18_text.setVisibility(View.GONE);
					faq18_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq18_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq18_text.getVisibility() == View.GONE) {
					faq18_text.setVisibility(View.VISIBLE);
					faq18_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq18_text.setVisibility(View.GONE);
					faq18_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 19: like every entry, its arrow and title are independent click targets with
		// identical effects.
		faq19_title = (TextView) view.findViewById(R.id.faq19_title);
		faq19_but = (ImageView) view.findViewById(R.id.faq19_but);
		faq19_text = (TextView) view.findViewById(R.id.faq19_text);
		faq19_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq19_text.getVisibility() == View.GONE) {
					faq19_text.setVisibility(View.VISIBLE);
					faq19_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq19_text.setVisibility(View.GONE);
					faq19_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq19_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq19_text.getVisibility() == View.GONE) {
					faq19_text.setVisibility(View.VISIBLE);
					faq19_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq19_text.setVisibility(View.GONE);
					faq19_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Entry 20 is the last one bound. Adding a twenty-first entry would need three new fields,
		// three lookups and two listeners in the same pattern.
		faq20_title = (TextView) view.findViewById(R.id.faq20_title);
		faq20_but = (ImageView) view.findViewById(R.id.faq20_but);
		faq20_text = (TextView) view.findViewById(R.id.faq20_text);
		faq20_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq20_text.getVisibility() == View.GONE) {
					faq20_text.setVisibility(View.VISIBLE);
					faq20_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq20_text.setVisibility(View.GONE);
					faq20_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});
		faq20_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faq20_text.getVisibility() == View.GONE) {
					faq20_text.setVisibility(View.VISIBLE);
					faq20_but.setImageResource(R.drawable.faq_arrow_down);
				} else {
					faq20_text.setVisibility(View.GONE);
					faq20_but.setImageResource(R.drawable.faq_arrow_right);
				}
			}
		});

		// Logs the Flurry event once per onCreateView, together with the empty map held in
		// faq_f_params.
		FlurryAgent.logEvent("HELP-IS-WATCHED", faq_f_params);
		// Sends a Help-category event with action HELP-IS-WATCHED and no label or value through
		// the static tracker; MapBuilder.createEvent builds the parameter map that send takes. It
		// fires on view creation, so a fragment whose view is destroyed on the back stack and then
		// rebuilt sends it again.
		NextToApplication.tracker.send(MapBuilder.createEvent("Help", "HELP-IS-WATCHED", null, null).build());
		// Returns the root that was inflated without a parent, so the framework can attach it to
		// the container itself.
		return view;
	}
}

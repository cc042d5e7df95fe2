package com.evdelix.ui.fragments;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.applidium.headerlistview.HeaderListView;
import com.meg7.widget.CircleImageView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.ProfileAPI;
import com.evdelix.db.FriendItem;
import com.evdelix.db.Friends;
import com.evdelix.db.Trip;
import com.evdelix.db.Trips;
import com.evdelix.db.User;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.ContactsAdapter;
import com.evdelix.ui.MenuTripsAdapter;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.ScalingUtilities;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows a user's profile, either the signed-in user's or another user's, and opens popups for that
 * user's friends and trips. ProfileAPI results come back here through CallBackInterface.
 */
public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {
	private View view;

	// Views
	private TextView profile_name;
	private ImageView edit_name_but;
	private CircleImageView profile_image;

	// Popup
	private PopupWindow pw;

	// User Id
	private int user_id;

	// Data
	private User myUser;

	/**
	 * Set back to true in moveToView when the edit view is an AutoCompleteSearchBox.
	 */
	private boolean meTyped = true;

	private boolean editMode = false;

	// Indicate if we open our own profile or other user public profile.
	private String user_name_text = null;

	private ImageButton saveBut;
	private LinearLayout name_layout;
	private View all_edit;

	// Listview elements.
	private HeaderListView future_plans_list;
	private HeaderListView ongoing_plans_list;
	private HeaderListView past_plans_list;
	private ListView contacts;
	private ProgressBar search_progress;

	// Data elements.
	private ArrayList<Trip> futureTrips;
	private ArrayList<Trip> pastTrips;
	private ArrayList<Trip> ongoingTrips;
	private ArrayList<Object> particepents;

	/**
	 * Item count when the last friends page was requested. It is used to scroll back to that spot
	 * after the adapter is rebuilt, and 0 means no restore is pending.
	 */
	private int lastScrollPosition = 0;
	/**
	 * Pages are 1-based, and page 1 is what first fills the popup. The index is bumped before each
	 * next-page request.
	 */
	private int friendsPageIndex = 1;

	// Get the text for the different prefrence type we have.
	private String getPrefrenceText(String preferences) {
		// Business is the default, so any value other than "travel" or "business+travel" shows the
		// business text. A null preferences throws.
		String retVal = myActivity.getResources().getString(R.string.profile_intrested_in_biz);
		if (preferences.equals("travel")) {
			retVal = myActivity.getResources().getString(R.string.profile_intrested_in_travel);
		} else if (preferences.equals("business+travel")) {
			retVal = myActivity.getResources().getString(R.string.profile_intrested_in_biztravel);
		}
		return retVal;
	}

	/**
	 * Get profile data from server API.
	 */
	private void getProfile() {
		// The view is hidden and progress is shown before the request. Nothing in this method
		// makes the view visible again.
		this.view.setVisibility(View.INVISIBLE);
		this.myActivity.getMyActionBar().showProgress();

		// Get our profile data.
		if (user_name_text == null) {
			// A null user_name_text means our own profile, so myUser.id is used. Otherwise the
			// user_id of the other user is used.
			ProfileAPI.getInstance(this.myActivity).getProfile(this.myUser.id, this);
		} else {
			// Get other user public profile data.
			ProfileAPI.getInstance(this.myActivity).getProfile(user_id, this);
		}

	}

	/**
	 * Send user data to API in order to update server.
	 * 
	 * @param user
	 *            The user data.
	 */
	private void updateProfile(User user) {
		this.myActivity.getMyActionBar().showProgress();
		ProfileAPI.getInstance(this.myActivity).updateProfile(user, this);
	}

	/**
	 * Load user image.
	 * 
	 * @param myUser
	 *            User data.
	 * @param updateTrips
	 *            try to refresh menu.
	 */
	private void setUserImage(User myUser, final boolean updateTrips) {
		try {
			// Set the loading image vars.
			CircleImageView.myWidth = BitmapUtils.dpToPx(this.myActivity, 95);
			CircleImageView.myHeight = BitmapUtils.dpToPx(this.myActivity, 95);

			// Load user image.
			imageLoader.displayImage(myUser.image.remote, this.profile_image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// Matches the fail reason type by its enum name. On out-of-memory it only asks
					// for a GC and does not retry.
					if (failReason.getType().name().equals("OUT_OF_MEMORY")) {
						System.gc();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {

					if (updateTrips) {
						// The left menu and the trip refresh are only touched for our own profile.
						// user_name_text is read when the posted task runs, not when the load
						// started.
						profile_image.post(new Runnable() {
							@Override
							public void run() {
								if (user_name_text == null) {
									myActivity.getLeftMenu().setUserImage(loadedBitmap);
									myActivity.refreshTrips(1);
								}
							}
						});
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		} catch (Exception ex) {

		}
	}

	/**
	 * Return page mode. can be edit mode or display mode.
	 * 
	 * @return Edit mode or not.
	 */
	public boolean getEditMode() {
		return this.editMode;
	}

	/**
	 * Scale the image if it is too large and send it to server.
	 */
	public void handleImage(final Bitmap image) {

		// Runs off the UI thread because scaling, PNG compression and file writing can be slow on
		// large bitmaps.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Check if the image is more then 5MB
				if (UiUtils.sizeOf(image) > 5 * 1024 * 1024) {
					// resize image.
					Bitmap imgBitmap = ScalingUtilities.createScaledBitmap(image, 768, 1024,
							ScalingUtilities.ScalingLogic.FIT);

					File f = null;
					try {
						// Both branches use the same cache file name, so each upload overwrites
						// the previous file. FileOutputStream truncates it, and createNewFile
						// failing on an existing file does no harm.
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();

						// Convert bitmap to byte array
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 0 is ignored.
						imgBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();

						// write the bytes in file
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);

						ProfileAPI.getInstance(myActivity).updateImage(f, ProfileFragment.this);
					} catch (final Exception ex) {
						// A partly written file is removed. The error is reported through
						// runOnUiThread because the action bar must be changed on the main thread.
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(ex.getMessage());
							}
						});
					}

				} else {
					File f = null;
					try {
						Bitmap imgBitmap = image;
						f = new File(myActivity.getCacheDir(), "my_image.png");
						f.createNewFile();
						f.deleteOnExit();

						// Convert bitmap to byte array
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();

						// write the bytes in file
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);

						ProfileAPI.getInstance(myActivity).updateImage(f, ProfileFragment.this);
					} catch (final Exception ex) {
						if (f != null) {
							f.delete();
						}
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myActivity.getMyActionBar().hideProgress();
								myActivity.getMyActionBar().showErrors(ex.getMessage());
							}
						});
					}

				}
			}
		}).start();
	}

	/**
	 * Move to View mode.
	 */
	public void moveToView() {

		// The flag changes at once, but the view changes are posted so they run on the UI thread
		// after pending layout work.
		this.editMode = false;

		if (this.all_edit != null) {
			this.all_edit.post(new Runnable() {
				@Override
				public void run() {

					try {
						all_edit.clearFocus();
					} catch (Exception ex) {
					}

					if (all_edit instanceof AutoCompleteSearchBox) {
						meTyped = true;
						try {
							((AutoCompleteSearchBox) all_edit).getAutoCompleteTextView().clearFocus();
						} catch (Exception ex) {
						}
					} else if (all_edit instanceof LinearLayout) {
						// Collects the first two EditText children of the edit layout. Those and
						// saveBut are removed, then the static name text and edit button are shown
						// again.
						EditText t1 = null;
						EditText t2 = null;
						for (int i = 0; i < name_layout.getChildCount(); i++) {
							View v = ((LinearLayout) all_edit).getChildAt(i);
							if (v instanceof EditText) {
								if (t1 == null) {
									t1 = (EditText) v;
								} else if (t2 == null) {
									t2 = (EditText) v;
								}
							}
						}
						try {
							((LinearLayout) all_edit).removeView(saveBut);
						} catch (Exception ex) {
						}
						try {
							((LinearLayout) all_edit).removeView(t1);
						} catch (Exception ex) {
						}
						try {
							((LinearLayout) all_edit).removeView(t2);
						} catch (Exception ex) {
						}

						profile_name.setVisibility(View.VISIBLE);
						edit_name_but.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Change to edit mode
	 */
	public void moveToEdit() {
		this.editMode = true;
	}

	/**
	 * Build user friends view
	 * 
	 * @param friends
	 *            Friends data.
	 */
	protected void showUserFriends(final Friends friends) {
		// The popup is built only on the first call. Later calls, such as next-page results, only
		// rebuild the adapter from this response.
		if (this.pw == null) {
			final LayoutInflater inflater = (LayoutInflater) this.myActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View inviteview = inflater.inflate(R.layout.invite_popup, null, false);
			TextView text_title = (TextView) inviteview.findViewById(R.id.title);
			LinearLayout close_but = (LinearLayout) inviteview.findViewById(R.id.close_but);
			this.contacts = (ListView) inviteview.findViewById(R.id.contacts);
			EditText search = (EditText) inviteview.findViewById(R.id.search);
			this.search_progress = (ProgressBar) inviteview.findViewById(R.id.search_progress);
			Button invite_select_but = (Button) inviteview.findViewById(R.id.invite_select_but);
			contacts.setVisibility(View.VISIBLE);

			// Load the next page of friends when the list is scrolled to its end.
			this.contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					try {
						// Pages only when the last row is fully visible and at least one full page
						// is loaded. This keeps a short first page from triggering more requests.
						if (contacts.getLastVisiblePosition() == contacts.getAdapter().getCount() - 1
								&& contacts.getChildAt(contacts.getChildCount() - 1).getBottom() <= contacts
										.getHeight() && totalItemCount >= Defines.PAGE_MAXIMUM_ITEMS) {
							// Stops at the last page. For example, with pages = 3, scrolling
							// requests pages 2 and 3 and then nothing more.
							if (friendsPageIndex < friends.info.pages) {

								lastScrollPosition = totalItemCount;
								friendsPageIndex++;
								search_progress.setVisibility(View.VISIBLE);
								// The next page is always requested for myUser.id.
								ProfileAPI.getInstance(myActivity).getFriends(myUser.id, friendsPageIndex,
										Defines.PAGE_MAXIMUM_ITEMS, ProfileFragment.this);
							}
						}
					} catch (Exception e) {
					}
				}
			});

			search.setVisibility(View.GONE);

			text_title.setText(this.myUser.fname.toUpperCase() + "'S "
					+ this.myActivity.getResources().getString(R.string.profile_friend_friends));

			search.setVisibility(View.GONE);
			this.search_progress.setVisibility(View.GONE);

			invite_select_but.setText(this.myActivity.getResources().getString(
					R.string.trip_home_post_text_hint));

			close_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pw != null) {
						pw.dismiss();
					}
				}
			});

			// The items are copied into an Object list for ContactsAdapter. particepents keeps the
			// same order so popupContactsClick can look up a row by its position.
			final ArrayList<Object> temp = new ArrayList<Object>();
			for (int i = 0; i < friends.items.size(); i++) {
				temp.add(friends.items.get(i));
			}

			this.particepents = temp;

			invite_select_but.setVisibility(View.INVISIBLE);

			// This is a static flag, so it is set just before each adapter is built and affects
			// every ContactsAdapter.
			ContactsAdapter.showNextToRequestBut = false;
			ContactsAdapter cadapter = new ContactsAdapter(this.myActivity, temp, null, false);

			this.contacts.setAdapter(cadapter);

			this.pw = new PopupWindow(inviteview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.pw.setFocusable(true);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			this.pw.setBackgroundDrawable(new BitmapDrawable());
			this.pw.setOutsideTouchable(true);
			this.pw.setAnimationStyle(R.style.popupanimation);
			pw.showAtLocation(this.view, Gravity.TOP, 0, 0);

			// Clean up after popup finish Task.
			this.pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Clearing pw on dismiss makes the next showUserFriends call build a fresh
					// popup instead of reusing a closed one.
					pw = null;
				}
			});
		} else {
			final ArrayList<Object> temp = new ArrayList<Object>();
			for (int i = 0; i < friends.items.size(); i++) {
				temp.add(friends.items.get(i));
			}
			this.particepents = temp;
			search_progress.setVisibility(View.GONE);
			ContactsAdapter.showNextToRequestBut = false;
			ContactsAdapter cadapter = new ContactsAdapter(this.myActivity, temp, null, false);
			this.contacts.setAdapter(cadapter);
			// Scrolls back to the count recorded before the request. The marker is cleared 200 ms
			// later so later rebuilds do not jump.
			if (this.lastScrollPosition > 0) {
				contacts.setSelection(this.lastScrollPosition);
				contacts.postDelayed(new Runnable() {
					@Override
					public void run() {
						lastScrollPosition = 0;
					}
				}, 200);
			}
		}
	}

	/**
	 * Closes the popup and opens the tapped friend's profile. A bad position or a non-FriendItem
	 * entry is silently ignored.
	 */
	public void popupContactsClick(int position) {
		if (pw != null) {
			pw.dismiss();
			pw = null;
		}

		try {
			FriendItem fi = (FriendItem) this.particepents.get(position);
			this.setProfileFromMenu(fi.id, fi.fname + " " + fi.lname);
		} catch (Exception ex) {
		}
	}

	private void showUserPlans(Trips trips) {

		LayoutInflater inflater = (LayoutInflater) this.myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tpView = inflater.inflate(R.layout.friend_tp_popup, null, false);
		TextView text_title = (TextView) tpView.findViewById(R.id.title);
		LinearLayout close_but = (LinearLayout) tpView.findViewById(R.id.close_but);
		RelativeLayout future_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_future_plans_layout);
		final ImageView future_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_future_plans_expand_icon);
		RelativeLayout ongoing_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_ongoing_plans_layout);
		final ImageView ongoing_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_ongoing_plans_expand_icon);
		RelativeLayout past_plans_layout = (RelativeLayout) tpView.findViewById(R.id.f_past_plans_layout);
		final ImageView past_plans_expand_icon = (ImageView) tpView
				.findViewById(R.id.f_past_plans_expand_icon);

		this.future_plans_list = (HeaderListView) tpView.findViewById(R.id.f_future_plans_list);
		this.past_plans_list = (HeaderListView) tpView.findViewById(R.id.f_past_plans_list);
		this.ongoing_plans_list = (HeaderListView) tpView.findViewById(R.id.f_ongoing_plans_list);

		this.future_plans_list.setVerticalScrollBarEnabled(false);
		this.future_plans_list.setHorizontalScrollBarEnabled(false);

		this.ongoing_plans_list.setVerticalScrollBarEnabled(false);
		this.ongoing_plans_list.setHorizontalScrollBarEnabled(false);

		this.past_plans_list.setVerticalScrollBarEnabled(false);
		this.past_plans_list.setHorizontalScrollBarEnabled(false);

		text_title.setText(this.myUser.fname.toUpperCase() + "'S "
				+ this.myActivity.getResources().getString(R.string.profile_friend_tp_title));

		future_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (future_plans_list.getVisibility() == View.VISIBLE) {
					future_plans_list.setVisibility(View.GONE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					future_plans_list.setVisibility(View.VISIBLE);
					future_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});
		ongoing_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ongoing_plans_list.getVisibility() == View.VISIBLE) {
					ongoing_plans_list.setVisibility(View.GONE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					ongoing_plans_list.setVisibility(View.VISIBLE);
					ongoing_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});
		past_plans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (past_plans_list.getVisibility() == View.VISIBLE) {
					past_plans_list.setVisibility(View.GONE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_closed_sign);
				} else {
					past_plans_list.setVisibility(View.VISIBLE);
					past_plans_expand_icon.setImageResource(R.drawable.trip_opened_sign);
				}
			}
		});

		close_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null) {
					pw.dismiss();
				}
			}
		});

		this.ongoingTrips = new ArrayList<Trip>();
		this.futureTrips = new ArrayList<Trip>();
		this.pastTrips = new ArrayList<Trip>();

		// Only hours, minutes and seconds are zeroed, so milliseconds from the current time remain
		// in today.
		Date today = new Date(System.currentTimeMillis());
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);

		for (int i = 0; i < trips.items.size(); i++) {
			try {
				Trip item = trips.items.get(i);
				// Start dates are parsed date-only and end dates with a time. A trip whose dates
				// fail to parse is skipped.
				SimpleDateFormat smpStart = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = smpStart.parse(item.dates.start);
				SimpleDateFormat smpEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date endDate = smpEnd.parse(item.dates.end);
				// Future means both dates are after today. Ongoing means start <= today <= end.
				// Everything else is past. For example, start yesterday and end tomorrow is
				// ongoing, while end yesterday is past.
				if (startDate.after(today) && endDate.after(today)) {
					this.futureTrips.add(item);
				} else if ((today.after(startDate) || today.equals(startDate))
						&& (today.before(endDate) || today.equals(endDate))) {
					this.ongoingTrips.add(item);
				} else {
					this.pastTrips.add(item);
				}
			} catch (Exception ex) {

			}
		}

		if (this.futureTrips.size() > 0) {
			this.future_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter futureAdapter = new MenuTripsAdapter(this.myActivity, this.futureTrips, this, 2);
			this.future_plans_list.setAdapter(futureAdapter);
			// Height is set after 100 ms so the list has its rows before sizing. The same is done
			// for each section.
			this.future_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(future_plans_list.getListView());
				}
			}, 100);
		} else {
			this.future_plans_list.setVisibility(View.GONE);
		}
		if (this.ongoingTrips.size() > 0) {
			this.ongoing_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter ongoingAdapter = new MenuTripsAdapter(this.myActivity, this.ongoingTrips, this, 1);
			this.ongoing_plans_list.setAdapter(ongoingAdapter);
			this.ongoing_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(ongoing_plans_list.getListView());
				}
			}, 100);
		} else {
			this.ongoing_plans_list.setVisibility(View.GONE);
		}
		if (this.pastTrips.size() > 0) {
			this.past_plans_list.setVisibility(View.VISIBLE);
			MenuTripsAdapter pastAdapter = new MenuTripsAdapter(this.myActivity, this.pastTrips, this, 0);
			this.past_plans_list.setAdapter(pastAdapter);
			this.past_plans_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.setListViewHeightBasedOnChildren2(past_plans_list.getListView());
				}
			}, 100);
		} else {
			this.past_plans_list.setVisibility(View.GONE);
		}

		// Focus goes to the first non-empty section in the order ongoing, future, past.
		if (this.ongoingTrips.size() > 0) {
			this.ongoing_plans_list.requestFocus();
		} else if (this.futureTrips.size() > 0) {
			this.future_plans_list.requestFocus();
		} else if (this.pastTrips.size() > 0) {
			this.past_plans_list.requestFocus();
		}

		this.pw = new PopupWindow(tpView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.pw.setFocusable(true);
		this.pw.setBackgroundDrawable(new BitmapDrawable());
		this.pw.setOutsideTouchable(true);
		this.pw.setAnimationStyle(R.style.popupanimation);
		pw.showAtLocation(this.view, Gravity.TOP, 0, 0);

		// Clean up after popup finish Task.
		this.pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pw = null;
			}
		});
	}

}

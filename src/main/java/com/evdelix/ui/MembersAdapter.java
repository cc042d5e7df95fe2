/*
 * Fills a list with two kinds of rows from one mixed list: MemberType entries become section
 * headers, and every other entry is cast to User and becomes a member row with photo, name,
 * description, optional date range and an optional request button. Clicks on headers and rows go
 * to the current MeetingHome fragment of MainActivity, so the adapter's context must be that
 * activity showing that fragment. The request button opens a popup menu that either asks to
 * confirm sending a meeting request, then broadcasts it, or opens message composition. Photos load
 * through the shared ImageLoader singleton, which the constructor initializes with defaults when
 * nothing else has.
 */
package com.evdelix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.MemberType;
import com.evdelix.db.User;
import com.evdelix.ui.activities.BaseNextToActivity;
import com.evdelix.ui.activities.MainActivity;
import com.evdelix.ui.fragments.BaseNextToFragment;
import com.evdelix.ui.fragments.MeetingHome;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class MembersAdapter extends BaseAdapter {

	/**
	 * Mixed list of MemberType headers and User rows, in display order; getView relies on that
	 * order to pass positions to the fragment.
	 */
	private ArrayList<Object> contacts;
	/**
	 * When false, getView never touches the date view, so it keeps whatever visibility the row
	 * layout gives it.
	 */
	public boolean showDates;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The signed-in user, read once at construction; used to hide the request button on the user's
	 * own row.
	 */
	private User myUser;
	public boolean showNexttoRequest; //show request popup
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MembersAdapter(Context mContext, ArrayList<Object> contacts,
			boolean showDates, boolean showNextto) {
		this.contacts = contacts;
		this.showDates = showDates;
		this.mContext = mContext;
		this.showNexttoRequest = showNextto;
		// The user is read once here, so later changes in the database are not seen by this
		// adapter.
		myUser = DB.getInstance(mContext).getUser();

		inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Images are cached in memory, decoded with power-of-two subsampling and stored as
		// RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
	        .cacheInMemory()
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new SimpleBitmapDisplayer()).build();
		
		imageLoader = ImageLoader.getInstance();
		
		// Initializes the loader only if nothing has yet, so a configuration set elsewhere is
		// kept; slow-network handling is turned on only with this default setup.
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			imageLoader.handleSlowNetwork(true);
		}
	}
	
	/**
	 * Stops pending loads and drops cached bitmaps for every user of the shared loader, not just
	 * this list.
	 */
	public void stopImageLoader(){
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {

		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View gridView, ViewGroup parent) {

		// A new view is inflated on each call and the recycled view passed in is not reused, so
		// every row is built from scratch.
		final Object obj = contacts.get(position);
		if (obj instanceof MemberType) {
			TitleHolder myHolder = new TitleHolder();
			gridView = inflater.inflate(R.layout.member_title, parent, false);

			myHolder.m_number = (TextView) gridView.findViewById(R.id.m_number);
			myHolder.m_arrow = (ImageView) gridView.findViewById(R.id.m_arrow);

			// The selected header is drawn bold in green with the open arrow; the others are
			// regular weight in dark grey with the closed arrow.
			if (((MemberType) obj).selected) {
				myHolder.m_number.setTextAppearance(mContext,
						R.style.TextAppearance_OpenSansBold);
				myHolder.m_number.setTypeface(null, Typeface.BOLD);
				myHolder.m_number.setTextColor(Color.parseColor("#77aa50"));
				myHolder.m_arrow
						.setImageResource(R.drawable.members_open_arrow);
			} else {
				myHolder.m_number.setTextAppearance(mContext,
						R.style.TextAppearance_OpenSansRegular);
				myHolder.m_number.setTextColor(Color.parseColor("#383a4c"));
				myHolder.m_number.setTypeface(null, Typeface.NORMAL);
				myHolder.m_arrow
						.setImageResource(R.drawable.members_close_arrow);
			}
			// Example: a DEP header with 5 members reads as the departure label followed by "
			// (5)". A type other than FLIGHT, DEP or ARR gets only "(5)".
			String title = "";

			if (((MemberType) obj).type.equals("FLIGHT")) {
				title = mContext.getResources().getString(
						R.string.meeting_home_th_memmbers)
						+ " ";
				title = title
						+ UiUtils.getTransType(mContext,
								((MemberType) obj).meetingType) + " ";
			} else if (((MemberType) obj).type.equals("DEP"))
				title = mContext.getResources().getString(
						R.string.meeting_home_dp_memmbers)
						+ " ";
			else if (((MemberType) obj).type.equals("ARR"))
				title = mContext.getResources().getString(
						R.string.meeting_home_ar_memmbers)
						+ " ";

			title = title + "(" + ((MemberType) obj).numberOfMembers + ")";

			myHolder.m_number.setText(title);

			gridView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Casts assume MainActivity with MeetingHome as the current fragment; any
					// other setup throws ClassCastException on click.
					BaseNextToFragment f = ((MainActivity) mContext)
							.getCurrentFragment();

					((MeetingHome) f).titleContactsClick(position);
				}
			});

		} else {
			ContactHolder myHolder = new ContactHolder();
			gridView = inflater.inflate(R.layout.invite_contact_item, parent,
					false);

			myHolder.user_image = (ImageView) gridView
					.findViewById(R.id.user_image);
			myHolder.user_name = (TextView) gridView
					.findViewById(R.id.user_name);
			myHolder.profile_title = (TextView) gridView
					.findViewById(R.id.profile_title);
			myHolder.dates_title = (TextView) gridView
					.findViewById(R.id.dates_title);
			myHolder.check_box = (ImageView) gridView
					.findViewById(R.id.check_box);
			myHolder.contact_type_icon = (ImageView) gridView
					.findViewById(R.id.contact_type_icon);
			myHolder.request_but = (ImageView) gridView
					.findViewById(R.id.request_but);
			myHolder.request_but_text = (TextView) gridView
					.findViewById(R.id.request_but_text);

			// Check box and type icon belong to a shared row layout and are always hidden in this
			// list.
			myHolder.check_box.setVisibility(View.GONE);
			myHolder.contact_type_icon.setVisibility(View.GONE);

			String image = ((User) obj).image.remote;

			// Load errors are swallowed, leaving the image view as the layout defines it.
			try {
				imageLoader.displayImage(image, myHolder.user_image, options);
			} catch (Exception e) {

			}
			myHolder.user_name.setText(UiUtils
					.capitalizeFirstLetter(((User) obj).fname)
					+ " "
					+ UiUtils.capitalizeFirstLetter(((User) obj).lname));

			// A missing or empty description hides the line instead of showing a blank.
			if (!TextUtils.isEmpty(((User) obj).description))
				myHolder.profile_title.setText(((User) obj).description);
			else
				myHolder.profile_title.setVisibility(View.GONE);

			if (showDates) {
				try {
					// The range is built as start, " - ", end, each formatted for the user; a
					// formatting error leaves the view as it was.
					if (((User) obj).dates != null) {
						myHolder.dates_title.setText(DateUtils
								.getDateInUserFormat(mContext,
										((User) obj).dates.start)
								+ " - "
								+ DateUtils.getDateInUserFormat(mContext,
										((User) obj).dates.end));
						myHolder.dates_title.setVisibility(View.VISIBLE);
					} else {
						myHolder.dates_title.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}

			// The button appears only when requests are enabled and the row is not the signed-in
			// user, compared by id.
			if (showNexttoRequest && myUser.id != ((User) obj).id) {
				myHolder.request_but.setVisibility(View.VISIBLE);
				myHolder.request_but_text.setVisibility(View.VISIBLE);
				final View menuView = myHolder.request_but;
				myHolder.request_but.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						openNexttoMenu(menuView, ((User) obj));
					}
				});
				
				// The label follows the request state: declined, approved or pending each get
				// their own text. A none or unknown state keeps the layout's text.
				if(((User) obj).SittingRequest != null){
					if(((User) obj).SittingRequest.equals(User.declinedType))
						myHolder.request_but_text.setText(mContext.getString(R.string.meeting_request_declined));
					else if(((User) obj).SittingRequest.equals(User.approvedType))
						myHolder.request_but_text.setText(mContext.getString(R.string.meeting_request_approved));
					else if(((User) obj).SittingRequest.equals(User.pendingType))
						myHolder.request_but_text.setText(mContext.getString(R.string.meeting_request_pending));
				}
			}else{
				myHolder.request_but.setVisibility(View.GONE);
				myHolder.request_but_text.setVisibility(View.GONE);
			}

			final View itemView = gridView;
			gridView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Resets the row background before passing the position on to the fragment.
					itemView.setBackgroundColor(mContext.getResources().getColor(
							R.drawable.unselected));

					BaseNextToFragment f = ((MainActivity) mContext)
							.getCurrentFragment();

					((MeetingHome) f).popupContactsClick(position);
				}
			});

		}

		return gridView;
	}

	/**
	 * The most recently opened menu popup, kept so the handlers can dismiss it and clear the
	 * reference.
	 */
	private PopupWindow pw;

	/**
	 * Builds the per-member popup below the given anchor. A send-request entry is offered only
	 * when the member's request state is none; declined, approved and pending hide it, and a null
	 * state hides it too. Any other non-null state leaves the entry as the layout defines it,
	 * without a listener.
	 */
	protected void openNexttoMenu(View menuView, final User user) {

		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View postMenuView = inflater.inflate(R.layout.members_menu, null,
				false);

		LinearLayout send_request_but = (LinearLayout) postMenuView
				.findViewById(R.id.send_request_but);
		TextView send_request_text = (TextView) postMenuView
				.findViewById(R.id.send_request_text);
		LinearLayout send_msg_but = (LinearLayout) postMenuView
				.findViewById(R.id.send_msg_but);
		if (user.SittingRequest != null) {
			send_request_but.setVisibility(View.VISIBLE);
			if(user.SittingRequest.equals(User.noneType)){
				send_request_text.setText(mContext.getString(R.string.meeting_request_none2));
				send_request_but.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The question ends with the member's first name and a question mark;
						// choosing yes broadcasts a SEND_MEETING_REQUEST intent carrying the
						// member id under "ID".
						String content = mContext
								.getString(R.string.meeting_nt_request_content);
						SweetAlertDialog ad = new SweetAlertDialog(mContext,
								SweetAlertDialog.NORMAL_TYPE)
								.setTitleText(
										mContext.getString(R.string.meeting_nt_request_title))
								.setContentText(
										content + " " + user.fname + "?")
								.setConfirmText(
										mContext.getString(R.string.dialog_yes))
								.setCancelText(
										mContext.getString(R.string.dialog_no))
								.showCancelButton(true)
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();

											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {

											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												sDialog.dismiss();
												Intent myIntent = new Intent(
														"SEND_MEETING_REQUEST");
												myIntent.putExtra("ID", user.id);
												mContext.sendBroadcast(myIntent);
												

											}
										});
						ad.show();

						// The popup is closed as soon as the dialog opens, so only the dialog
						// stays on screen.
						if (pw != null) {
							pw.dismiss();
							pw = null;
						}

					}
				});
			}
			else if(user.SittingRequest.equals(User.declinedType) || user.SittingRequest.equals(User.approvedType) || user.SittingRequest.equals(User.pendingType) ){
				send_request_but.setOnClickListener(null);
				send_request_but.setVisibility(View.GONE);
			}
		}
		else{
			send_request_but.setVisibility(View.GONE);
		}

		send_msg_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pw != null) {
					pw.dismiss();
					pw = null;
				}
				
				((BaseNextToActivity)mContext).openComposeMessage(contacts, user);

			}
		});

		pw = new PopupWindow(postMenuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Focusable plus a background drawable plus outside-touchable lets a tap outside the popup
		// dismiss it.
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);

		// Drops below the button, shifted 80 dp to the left.
		pw.showAsDropDown(menuView,
				-BitmapUtils.dpToPx(mContext, 80), 0);
	}

	/**
	 * Holds the child views of one member row while getView fills it; it is not kept on the view,
	 * so it lives only for that call.
	 */
	public class ContactHolder {
		private ImageView user_image;
		private TextView user_name;
		private ImageView request_but;
		private TextView request_but_text;
		private TextView profile_title;
		private TextView dates_title;
		private ImageView check_box;
		private ImageView contact_type_icon;
	}

	/**
	 * Holds the header's count text and arrow while getView styles them; it is likewise used only
	 * within that call.
	 */
	public class TitleHolder {
		private TextView m_number;
		private ImageView m_arrow;
	}
}

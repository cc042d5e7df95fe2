/*
 * Builds a side-menu panel from an inflated layout and exposes its rows, counters and profile
 * views through getters that look each child view up by id on first use and cache it. Callers
 * attach their own listeners to the returned views. updateData reads the current user from the
 * local database and fills the name and the friends, messages and notifications counters.
 * updateLanguage reapplies every label from string resources, and setUserImage sets the profile
 * picture. All lookups assume the menu layout is already inflated into this view, so the getters
 * and setters are meant for use after inflation.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.evdelix.R;
import com.evdelix.db.DB;
import com.evdelix.db.User;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.UiUtils;

/**
 * Each view field starts null and is filled on demand by its getter or setter, so no child lookups
 * happen in the constructor.
 */
public class LeftMenu extends LinearLayout {
	private ScrollView main_left_scroll;

	private RelativeLayout account_but;
	private LinearLayout account_sub_menu;
	private RelativeLayout settings_but;
	private RelativeLayout report_but;
	private RelativeLayout friends_but;
	private RelativeLayout tour_but;
	private RelativeLayout video_but;
	private RelativeLayout terms_but;
	private RelativeLayout help_but;
	private RelativeLayout about_but;
	private RelativeLayout logout_but;
	private TextView friends_num;
	private ListView friends;

	private RelativeLayout home_but;
	private RelativeLayout user_but;
	private RelativeLayout messages_but;
	private TextView messages_num;
	private RelativeLayout notifications_but;
	private TextView notifications_num;
	private TextView user_name;
	private CircleImageView user_image;
	
	private Context context;

	/**
	 * Keeps the context for string resources, the database and dp-to-pixel conversion; child views
	 * do not exist yet here.
	 */
	public LeftMenu(Context context, AttributeSet atrrs) {
		super(context, atrrs);
		this.context = context;
	}

	/**
	 * Does nothing beyond the superclass; child views are found lazily by the getters instead of
	 * being bound here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Every getter below follows one pattern: look the view up by id only while the field is null,
	 * cache it, and return it. If the id is absent from the inflated layout, findViewById returns
	 * null, nothing is cached, and the lookup is retried on the next call.
	 */
	public ScrollView getMainScrollView() {
		if (main_left_scroll == null)
			main_left_scroll = (ScrollView) findViewById(R.id.main_left_scroll);
		return main_left_scroll;
	}

	public RelativeLayout getAccountBut() {

		if (account_but == null)
			account_but = (RelativeLayout) findViewById(R.id.account_but);
		return account_but;
	}

	public LinearLayout getAccountSubMenu() {

		if (account_sub_menu == null)
			account_sub_menu = (LinearLayout) findViewById(R.id.account_sub_menu);
		return account_sub_menu;
	}

	public RelativeLayout getSettingsBut() {

		if (settings_but == null)
			settings_but = (RelativeLayout) findViewById(R.id.settings_but);
		return settings_but;
	}

	public RelativeLayout getReportBut() {

		if (report_but == null)
			report_but = (RelativeLayout) findViewById(R.id.report_but);
		return report_but;
	}

	public RelativeLayout getFriendsBut() {

		if (friends_but == null)
			friends_but = (RelativeLayout) findViewById(R.id.friends_but);
		return friends_but;
	}

	public RelativeLayout getTourBut() {

		if (tour_but == null)
			tour_but = (RelativeLayout) findViewById(R.id.tour_but);
		return tour_but;
	}

	public RelativeLayout getVideoBut() {

		if (video_but == null)
			video_but = (RelativeLayout) findViewById(R.id.video_but);
		return video_but;
	}

	public RelativeLayout getTermsBut() {

		if (terms_but == null)
			terms_but = (RelativeLayout) findViewById(R.id.terms_but);
		return terms_but;
	}

	public RelativeLayout getHelpBut() {

		if (help_but == null)
			help_but = (RelativeLayout) findViewById(R.id.help_but);
		return help_but;
	}

	public RelativeLayout getAboutBut() {

		if (about_but == null)
			about_but = (RelativeLayout) findViewById(R.id.about_but);
		return about_but;
	}

	public RelativeLayout getLogoutBut() {

		if (logout_but == null)
			logout_but = (RelativeLayout) findViewById(R.id.logout_but);
		return logout_but;
	}

	public TextView getFriendsNumText() {
		if (friends_num == null)
			friends_num = (TextView) findViewById(R.id.friends_num);

		return friends_num;
	}

	public ListView getFriendsListView() {
		if (friends == null)
			friends = (ListView) findViewById(R.id.friends);

		return friends;
	}

	public RelativeLayout getHomeBut() {
		if (home_but == null)
			home_but = (RelativeLayout) findViewById(R.id.home_but);

		return home_but;
	}

	public RelativeLayout getUserBut() {
		if (user_but == null)
			user_but = (RelativeLayout) findViewById(R.id.user_but);

		return user_but;
	}

	public RelativeLayout getMessagesBut() {
		if (messages_but == null)
			messages_but = (RelativeLayout) findViewById(R.id.messages_but);

		return messages_but;
	}

	public TextView getMessagesNumText() {
		if (messages_num == null)
			messages_num = (TextView) findViewById(R.id.messages_num);

		return messages_num;
	}

	public RelativeLayout getNotificationsBut() {
		if (notifications_but == null)
			notifications_but = (RelativeLayout) findViewById(R.id.notifications_but);

		return notifications_but;
	}

	public TextView getNotificationsNumText() {
		if (notifications_num == null)
			notifications_num = (TextView) findViewById(R.id.notifications_num);

		return notifications_num;
	}

	/**
	 * The int is turned into text by string concatenation, so 3 shows as "3" and 0 shows as "0";
	 * the counter is never hidden here.
	 */
	public void setNotificationNum(int num) {
		this.getNotificationsNumText().setText(num + "");
	}

	public void setMessagesNum(int num) {
		this.getMessagesNumText().setText(num + "");
	}

	/**
	 * No getter exists for the name view, so the first call fails with a null field and the catch
	 * looks the view up and retries. Any failure of the retry is swallowed, leaving the name
	 * unchanged.
	 */
	public void setUserName(String name) {
		try {
			user_name.setText(name);
		} catch (Exception e) {
			try {
				user_name = (TextView) findViewById(R.id.user_name);
				user_name.setText(name);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Wraps the count in a fixed label, so 12 becomes "All (12)".
	 */
	public void setFriendsNum(int num) {
		this.getFriendsNumText().setText("All" + " (" + num + ")");
	}

	/**
	 * Binds the image view lazily the same way as setUserName. On that first binding it sets the
	 * static size fields of CircleImageView to 85 dp in pixels before the bitmap is applied; being
	 * static, the size is shared by every CircleImageView.
	 */
	public void setUserImage(Bitmap bitmap) {
		try {
			user_image.setImageBitmap(bitmap);
		} catch (Exception e) {
			try {
				user_image = (CircleImageView) findViewById(R.id.user_image);
				CircleImageView.myWidth = BitmapUtils.dpToPx(context, 85);
				CircleImageView.myHeight = BitmapUtils.dpToPx(context, 85);
				user_image.setImageBitmap(bitmap);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reads each label from resources on every call without caching, so after a locale change the
	 * strings of the current configuration are shown. Each id must exist in the layout, or the
	 * chained setText throws.
	 */
	public void updateLanguage() {

		((TextView) findViewById(R.id.left_menu_home)).setText(context
				.getResources().getString(R.string.left_menu_home));
		((TextView) findViewById(R.id.left_menu_messages)).setText(context
				.getResources().getString(R.string.left_menu_messages));
		((TextView) findViewById(R.id.left_menu_notifications))
				.setText(context.getResources().getString(
						R.string.left_menu_notifications));
		((TextView) findViewById(R.id.left_menu_account)).setText(context
				.getResources().getString(R.string.left_menu_account));

		((TextView) findViewById(R.id.left_menu_settings)).setText(context
				.getResources().getString(R.string.left_menu_settings));
		((TextView) findViewById(R.id.left_menu_report)).setText(context
				.getResources().getString(R.string.left_menu_report));
		((TextView) findViewById(R.id.left_menu_tour)).setText(context
				.getResources().getString(R.string.left_menu_tour));
		((TextView) findViewById(R.id.left_menu_video)).setText(context
				.getResources().getString(R.string.left_menu_movie));
		((TextView) findViewById(R.id.left_menu_terms)).setText(context
				.getResources().getString(R.string.left_menu_terms));
		((TextView) findViewById(R.id.left_menu_help)).setText(context
				.getResources().getString(R.string.left_menu_help));
		((TextView) findViewById(R.id.left_menu_about)).setText(context
				.getResources().getString(R.string.left_menu_about));
		((TextView) findViewById(R.id.left_menu_logout)).setText(context
				.getResources().getString(R.string.left_menu_logout));
		((TextView) findViewById(R.id.left_menu_friends)).setText(context
				.getResources().getString(R.string.left_menu_friends));

	}

	/**
	 * Each value is set inside its own try, so a failure in one, such as a null name or a missing
	 * view, does not stop the rest. If getUser returns null, every step throws and is caught, and
	 * the menu keeps its previous values.
	 */
	public void updateData() {
		User myUser = DB.getInstance(context).getUser();

		try {
			setFriendsNum(myUser.total_friends);
		} catch (Exception e) {
		}
		try {
			// The full name is the first and last name, each with its first letter capitalized,
			// joined by one space.
			setUserName(UiUtils.capitalizeFirstLetter(myUser.fname) + " "
					+ UiUtils.capitalizeFirstLetter(myUser.lname));
		} catch (Exception e) {
		}
		try {
			setMessagesNum(myUser.unread_messages);
		} catch (Exception e) {
		}
		try {
			setNotificationNum(myUser.unview_notifications);
		} catch (Exception e) {
		}
	}

}

package com.evdelix.ui.fragments;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.meg7.widget.CircleImageView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.Defines;
import com.evdelix.api.NotificationsAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.TripsAPI;
import com.evdelix.db.DB;
import com.evdelix.db.Friends;
import com.evdelix.db.User;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.evdelix.utils.UiUtils;
import java.util.ArrayList;

public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {
	private User myUser;
	private CircleImageView profile_image;
	private TextView profile_name;
	private TextView profile_title;
	private TextView profile_age;
	private TextView profile_sex;
	private TextView profile_status;
	private TextView profile_live_in;
	private TextView profile_work;
	private TextView profile_languages;
	private TextView profile_education;
	private TextView profile_hobbies;
	private TextView profile_religion;
	private RelativeLayout me_send_message;
	private RelativeLayout friend_action;
	private ImageView friend_action_icon;
	private TextView friend_action_text;
	private View view;
	private ImageView edit_name_but;
	private ImageView edit_title_but;
	private TableRow profile_age_edit;
	private TableRow profile_live_in_edit;
	private TableRow profile_status_edit;
	private TableRow profile_work_edit;
	private TableRow edit_profile_sex;
	private TableRow profile_languages_edit;
	private TableRow profile_education_edit;
	private TableRow profile_hobbies_edit;
	private TableRow profile_religion_edit;
	private LinearLayout my_settings;
	private RadioGroup prefrence_options;
	private RelativeLayout prefrences_layout;
	private TextView prefrences_value;
	private RelativeLayout gender_layout;
	private RadioGroup gender_options;
	private TextView gender_value;
	private ImageView gender_arrow;
	private RelativeLayout birthday_layout;
	private RadioGroup birthday_options;
	private TextView birthday_value;
	private ImageView birthday_arrow;
	private RelativeLayout marital_status_layout;
	private RadioGroup marital_status_options;
	private TextView marital_status_value;
	private ImageView marital_status_arrow;
	private RelativeLayout address_layout;
	private RadioGroup address_options;
	private TextView address_value;
	private ImageView address_arrow;
	private RelativeLayout work_layout;
	private RadioGroup work_options;
	private TextView work_value;
	private ImageView work_arrow;
	private RelativeLayout education_layout;
	private RadioGroup education_options;
	private TextView education_value;
	private ImageView education_arrow;
	private RelativeLayout religion_layout;
	private RadioGroup religion_options;
	private TextView religion_value;
	private ImageView religion_arrow;
	private RelativeLayout hobbies_layout;
	private RadioGroup hobbies_options;
	private TextView hobbies_value;
	private ImageView hobbies_arrow;
	private RelativeLayout languages_layout;
	private RadioGroup languages_options;
	private TextView languages_value;
	private ImageView languages_arrow;
	private RelativeLayout description_layout;
	private RadioGroup description_options;
	private TextView description_value;
	private ImageView description_arrow;
	/**
	 * One flag shared by every privacy radio group. True means the next checked-change event is a
	 * user choice and goes to the server. The load code sets it false just before checking a
	 * button in code, and the listener that receives that event sets it back to true.
	 */
	private boolean manual_check = true;
	private TableLayout second_tbl;
	private ImageView edit_profile_sex_img;
	private ImageView profile_age_edit_img;
	private ImageView profile_live_in_img;
	private ImageView profile_status_edit_img;
	private ImageView profile_work_edit_img;
	private ImageView profile_education_edit_img;
	private ImageView profile_hobbies_edit_img;
	private ImageView profile_religion_edit_img;
	private ImageView profile_languages_edit_img;
	private LinearLayout name_layout;
	private LinearLayout title_layout;
	private RadioGroup profile_friends_options;
	private TextView profile_friends_value;
	private ImageView profile_friends_arrow;
	private RadioGroup profile_trips_options;
	private TextView profile_trips_value;
	private ImageView profile_trips_arrow;
	private LinearLayout profile_age_layout;
	private LinearLayout profile_live_in_layout;
	private LinearLayout profile_status_layout;
	private LinearLayout profile_work_edit_layout;
	private LinearLayout profile_education_layout;
	private LinearLayout profile_hobbies_layout;
	private LinearLayout profile_religion_layout;
	private LinearLayout profile_sex_layout;
	private LinearLayout profile_languages_layout;
	private RelativeLayout profile_friends_layout;
	private RelativeLayout profile_trips_layout;
	private LinearLayout profiles_layout;
	/**
	 * Field kinds passed as the last argument of editField. The values only need to differ from
	 * one another.
	 */
	private static int TextType = 1;
	private static int DateType = 2;
	private static int SexType = 3;
	private static int StatusType = 4;
	private static int LanguagesType = 5;
	private static int PlaceType = 6;
	private static int NameType = 7;
	/**
	 * This field is static, so one value is shared by every instance of this fragment and outlives
	 * any single instance. Edit mode applies only when this is true and user_name_text is null.
	 * The action-bar edit button on the own profile sets it.
	 */
	public static boolean profileEditMode = false;
	private TextView profile_fr_text;
	private TextView profile_tp_text;
	/**
	 * Every field click handler does nothing while this is true, so those handlers never open a
	 * second field editor on top of one already open.
	 */
	private boolean editMode = false;
	private Friends friends;
	private RelativeLayout profile_friends_but;
	private RelativeLayout profile_tp_but;
	private String user_name_text = null;

    /**
     * Redraws the whole profile from myUser. It can run many times on the same views, and each
     * pass sets their visibility, texts and listeners again. Nothing happens while the fragment is
     * not attached, because every step reads resources and the action bar through myActivity. A
     * null myUser is replaced by the signed-in user from DB.
     */
    private void updateScreen() {
        if (isAdded()){
            if (myUser==null){
                myUser=DB.getInstance(myActivity).getUser();
            }
            //////če omogočen edit in je profil onda dražim onclick dogodke.
            if (user_name_text==null && profileEditMode){
                //////če edit profil menja haide akcijo, trips, frieds na vrednost GONE
                friend_action.setVisibility(View.GONE);
                profile_tp_but.setVisibility(View.GONE);
                profile_friends_but.setVisibility(View.GONE);
                profile_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       openImageIntent();
                    }
                });
                //onClick dogodek na polje name. Odpre funkcijo za urejanje polja.
                profile_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_name_but);//dodaj gumb
                            viewsToHide.add(profile_name);//to polje fukcija ureja
                            editField(name_layout, profile_name, profile_name.getText().toString(), "", 20, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "name", NameType);
                        }
                    }
                });
                edit_name_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_name_but);
                            viewsToHide.add(profile_name);
                            editField(name_layout, profile_name, profile_name.getText().toString(), "", 20, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "name", NameType);
                        }
                    }
                });
                profile_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_title_but);//DODAJ GUMB
                            viewsToHide.add(profile_title);//DODAJ TA OBJEKT, KI GA FUNKCIJA UREJA
                            // The title row is edited under the "description" key, the same field
                            // that fills profile_title further down.
                            editField(title_layout, profile_title, profile_title.getText().toString(), "", 30, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "description",TextType);
                        }
                    }
                });
                edit_title_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(edit_title_but);
                            viewsToHide.add(profile_title);
                            editField(title_layout, profile_title, profile_title.getText().toString(), "", 30, BitmapUtils.dpToPx(myActivity,190), viewsToHide, "description",TextType);
                        }
                    }
                });
                profile_age_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_age);
                            viewsToHide.add(profile_age_edit_img);
                            // With no saved birthdate the editor gets null, not the placeholder
                            // text that profile_age shows.
                            if (myUser.birthdate!=null && !myUser.birthdate.equals("")){
                                editField(profile_age_layout, profile_age,DateUtils.getDateInUserFormat(myActivity, myUser.birthdate), myActivity.getResources().getString(R.string.profile_birthday) + ": ", 30, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "birthdate", DateType);
                            }
                            else {
                                editField(profile_age_layout, profile_age, null, myActivity.getResources().getString(R.string.profile_birthday) + ": ", 30, BitmapUtils.dpToPx(myActivity, 250), viewsToHide, "birthdate", DateType);
                            }
                        }
                    }
                });
                profile_work_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_work);
                            viewsToHide.add(profile_work_edit_img);
                            editField(profile_work_edit_layout, profile_work, profile_work.getText().toString(), myActivity.getResources().getString(R.string.profile_work) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "work",TextType);
                        }
                    }
                });
                profile_education_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_education);
                            viewsToHide.add(profile_education_edit_img);
                            editField(profile_education_layout, profile_education, profile_education.getText().toString(), myActivity.getResources().getString(R.string.profile_education) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "education",TextType);
                        }
                    }
                });
                profile_religion_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_religion);
                            viewsToHide.add(profile_religion_edit_img);
                            editField(profile_religion_layout, profile_religion, profile_religion.getText().toString(), myActivity.getResources().getString(R.string.profile_religion) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "religion",TextType);
                        }
                    }
                });
                profile_hobbies_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_hobbies);
                            viewsToHide.add(profile_hobbies_edit_img);
                            editField(profile_hobbies_layout, profile_hobbies, profile_hobbies.getText().toString(), myActivity.getResources().getString(R.string.profile_hobbies) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "hobbies",TextType);
                        }
                    }
                });
                edit_profile_sex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_sex);
                            viewsToHide.add(edit_profile_sex_img);
                            editField(profile_sex_layout, profile_sex, profile_sex.getText().toString(), myActivity.getResources().getString(R.string.profile_gender) + ": ", 10, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "gender",SexType);
                        }
                    }
                });
                profile_status_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_status);
                            viewsToHide.add(profile_status_edit_img);
                            editField(profile_status_layout, profile_status, profile_status.getText().toString(), myActivity.getResources().getString(R.string.profile_marital_status) + ": ", 10, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "marital_status",StatusType);
                        }
                    }
                });
                profile_languages_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_languages);
                            viewsToHide.add(profile_languages_edit_img);
                            editField(profile_languages_layout, profile_languages, profile_languages.getText().toString(), myActivity.getResources().getString(R.string.profile_languages) + ": ", 100, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "languages" ,LanguagesType);
                        }
                    }
                });
                profile_live_in_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode)
                        {
                            //v arraylist se hranijo polja, ki se, ko odpre funkcija za urejanje polja, skrijejo.
                            ArrayList<View> viewsToHide=new ArrayList<>();
                            viewsToHide.add(profile_live_in);
                            viewsToHide.add(profile_live_in_img);
                            editField(profile_live_in_layout, profile_live_in, profile_live_in.getText().toString(), myActivity.getResources().getString(R.string.profile_address) + ": ", 255, BitmapUtils.dpToPx(myActivity,250), viewsToHide, "address",PlaceType);
                        }
                    }
                });
            }
			else {
				// Comparing the id against the signed-in user from DB tells someone else's profile
				// apart from the own profile shown outside edit mode.
				if (myUser.id != DB.getInstance(myActivity).getUser().id){
					friend_action.setVisibility(View.VISIBLE);
					me_send_message.setVisibility(View.VISIBLE);
					myActivity.getMyActionBar().hideActionBut();
					// For example, fname "first" and lname "last" give "FIRST LAST'S " followed by
					// the profile_friend_tp string. The line below builds the friends label the
					// same way.
					profile_tp_text.setText(new StringBuilder().append(myUser.fname.toUpperCase()).append(" ").append(myUser.lname.toUpperCase()).append("'S ").append(myActivity.getResources().getString(R.string.profile_friend_tp)).toString());
					profile_fr_text.setText(new StringBuilder().append(myUser.fname.toUpperCase()).append(" ").append(myUser.lname.toUpperCase()).append("'S ").append(myActivity.getResources().getString(R.string.profile_friend_friends)).toString());
					profile_friends_but.setVisibility(View.VISIBLE);
					profile_tp_but.setVisibility(View.VISIBLE);
					profile_friends_but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.getMyActionBar().showProgress();
							// The progress indicator is shown before the request, and the result
							// comes back through this fragment as its CallBackInterface.
							ProfileAPI.getInstance(myActivity).getFriends(myUser.id, 1, Defines.PAGE_MAXIMUM_ITEMS, ProfileFragment.this);
						}
					});
					profile_tp_but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.getMyActionBar().showProgress();
							// Requests trips with the "participant" argument for this user, using
							// the fixed arguments 1 and 300. The result comes back through this
							// fragment.
							TripsAPI.getInstance(myActivity).getTrips("participant",myUser.id,1,300,ProfileFragment.this);
						}
					});
					me_send_message.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myActivity.openComposeMessage(myUser);
						}
					});
					// The friend action has four states: unfriend after a confirmation, send a
					// request, a request already sent by this user, and a request received from
					// this user.
					if (myUser.isFriend){
						friend_action_text.setText(myActivity.getResources().getString(R.string.profile_unfriend));
						friend_action_icon.setImageResource(R.drawable.unfriend_icon);
						friend_action.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
										.setTitleText(myActivity.getResources().getString(R.string.profile_unfriend))
										.setContentText(myActivity.getResources().getString(R.string.dialog_sure))
										.setConfirmText(myActivity.getResources().getString(R.string.dialog_yes))
										.setCancelText(myActivity.getResources().getString(R.string.dialog_no))
										.showCancelButton(true)
										.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
											}
										})
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												myActivity.getMyActionBar().showProgress();
												// Unfriends only after the user confirms. The cancel
												// button just closes the dialog.
												NotificationsAPI.getInstance(myActivity).unFriend(myUser.id, ProfileFragment.this);
											}
										})
										.show();
							}
						});

						// For a friend, the trips and friends buttons appear when the privacy
						// value is "Friends" or "Public". These settings override the VISIBLE set
						// a few lines above.
						if (myUser.privacy.trips.equals("Friends") || myUser.privacy.trips.equals("Public")){
							profile_tp_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_tp_but.setVisibility(View.GONE);
						}
						if (myUser.privacy.friends.equals("Friends") || myUser.privacy.friends.equals("Public")){
							profile_friends_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_friends_but.setVisibility(View.GONE);
						}
					}
					else{
						// For someone who is not a friend, the buttons appear only when the value
						// is "Public".
						if (myUser.privacy.trips.equals("Public")){
							profile_tp_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_tp_but.setVisibility(View.GONE);
						}
						if (myUser.privacy.friends.equals("Public")){
							profile_friends_but.setVisibility(View.VISIBLE);
						}
						else{
							profile_friends_but.setVisibility(View.GONE);
						}

						if (!myUser.friendRequest){
							friend_action_text.setText(myActivity.getResources().getString(R.string.profile_send_f_request));
							friend_action_icon.setImageResource(R.drawable.friend_request_icon);
							friend_action.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myActivity.getMyActionBar().showProgress();
									// A tap sends the request at once, with no confirmation.
									NotificationsAPI.getInstance(myActivity).friendRequest(myUser.id, ProfileFragment.this);
								}
							});
						}
						else{
							// The request was sent by this user. The row shows a fixed label and
							// loses its background and listener, so it cannot be tapped again.
							if (myUser.friendRequestSentByMe){
								friend_action_text.setText(myActivity.getResources().getString(R.string.profile_f_request_sent));
								friend_action_text.setTextColor(Color.parseColor("#383a4c"));
								friend_action_icon.setImageResource(R.drawable.request_sent_icon);
								friend_action.setBackgroundDrawable(null);
								friend_action.setOnClickListener(null);
							}
							else{
								friend_action_text.setText(myActivity.getResources().getString(R.string.profile_f_request_rec));
								friend_action_icon.setImageResource(R.drawable.friend_request_icon);
								// Restores the tappable background. The sent-request state above
								// removes it when the same view was drawn in that state earlier.
								friend_action.setBackgroundResource(R.drawable.profile_action_but);

								friend_action.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
												.setTitleText(myActivity.getResources().getString(R.string.profile_f_request_rec))
												.setContentText("")
												.setConfirmText(myActivity.getResources().getString(R.string.notifications_accept_action))
												.setCancelText(myActivity.getResources().getString(R.string.notifications_declline_action))
												.showCancelButton(true)
												.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
													// The dialog's cancel button is the decline action:
													// besides dismissing the dialog, it cancels the
													// received request's notification. The confirm
													// button approves it. Both act on
													// friendRequestNotificationId, not on the user id.
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog.dismiss();
														myActivity.getMyActionBar().showProgress();
														NotificationsAPI.getInstance(myActivity).cancelNotification(myUser.friendRequestNotificationId, ProfileFragment.this);
													}
												})
												.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog.dismiss();
														myActivity.getMyActionBar().showProgress();
														NotificationsAPI.getInstance(myActivity).approveNotification(myUser.friendRequestNotificationId, ProfileFragment.this);
													}
												})
												.show();
									}
								});
							}
						}
					}

					if (myUser.accounts!=null){
						if (myUser.accounts.size()>0 && !myUser.accounts.get(0).url.equals("")){
							profiles_layout.setVisibility(View.GONE);
						}
						else{
							profiles_layout.setVisibility(View.GONE);
						}
					}
					else{
						profiles_layout.setVisibility(View.GONE);
					}
				}
				else{
		    		friend_action.setVisibility(View.GONE);
		    		me_send_message.setVisibility(View.GONE);
		    		profile_friends_but.setVisibility(View.GONE);
					profile_tp_but.setVisibility(View.GONE);
					// On the own profile outside edit mode, the action-bar button turns edit mode
					// on and hands over to setProfileFromMenu.
					myActivity.getMyActionBar().getActionBut().setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
	                        ///ter nastavi profileEditMode=true. s tem se sprožijo on click dogodki polj, ki se lahko urejajo.
		    				profileEditMode=true;
							setProfileFromMenu();
		    			}
		    		});
		    		myActivity.getMyActionBar().showActionBut(myActivity.getResources().getString(R.string.action_bar_action_edit), R.drawable.action_edit_but);
				}
	            ////open profile picture popup.
	            profile_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myUser.image_large!=null){
							UiUtils.openImagePopup(myActivity, myUser.image_large.remote, ProfileFragment.this.view);
						}
					}
				});
				///////nastavim da polja nimajo on click dogodkov. View za prikazovanje lahko ni edit mode.
				profile_name.setOnClickListener(null);
				edit_name_but.setOnClickListener(null);
				profile_title.setOnClickListener(null);
				edit_title_but.setOnClickListener(null);
				profile_work_edit.setOnClickListener(null);
				profile_education_edit.setOnClickListener(null);
				profile_hobbies_edit.setOnClickListener(null);
				edit_profile_sex.setOnClickListener(null);
				profile_status_edit.setOnClickListener(null);
				profile_languages_edit.setOnClickListener(null);
				profile_age_edit.setOnClickListener(null);
				profile_religion_edit.setOnClickListener(null);
				profile_live_in_edit.setOnClickListener(null);
			}

			profile_name.setText(new StringBuilder().append(UiUtils.capitalizeFirstLetter(myUser.fname)).append(" ").append(UiUtils.capitalizeFirstLetter(myUser.lname)).toString());
			// When the description is empty and user_name_text is set, the title row is hidden.
			// Otherwise the edit prompt is shown in its place.
			if (!TextUtils.isEmpty(myUser.description)){
				title_layout.setVisibility(View.VISIBLE);
				profile_title.setText(UiUtils.capitalizeFirstLetter(myUser.description));
			}
			else{
				if (user_name_text!=null){
					title_layout.setVisibility(View.GONE);
				}
				else{
					profile_title.setText(myActivity.getResources().getString(R.string.profile_edit_title));
				}
			}


			// Starts empty on every call. Whichever branch lists the languages fills it.
			String langs="";
			//////vidim če sem na profilu.
			if (user_name_text == null && profileEditMode) {
				////nastavim da figo action v actionbaru ni viden.
				myActivity.getMyActionBar().hideActionBut();
				////----------------icons-----------------
				edit_name_but.setVisibility(View.VISIBLE);
				edit_title_but.setVisibility(View.VISIBLE);
				edit_profile_sex_img.setVisibility(View.VISIBLE);
				profile_age_edit_img.setVisibility(View.VISIBLE);
				profile_education_edit_img.setVisibility(View.VISIBLE);
				profile_hobbies_edit_img.setVisibility(View.VISIBLE);
				profile_languages_edit_img.setVisibility(View.VISIBLE);
				profile_live_in_img.setVisibility(View.VISIBLE);
				profile_status_edit_img.setVisibility(View.VISIBLE);
				profile_work_edit_img.setVisibility(View.VISIBLE);
				profile_religion_edit_img.setVisibility(View.VISIBLE);
				/////-----------------------------------
				profile_status_edit.setVisibility(View.VISIBLE);
				profile_age_edit.setVisibility(View.VISIBLE);
				profile_live_in_edit.setVisibility(View.VISIBLE);
				profile_status_edit.setVisibility(View.VISIBLE);
				profile_work_edit.setVisibility(View.VISIBLE);
				profile_education_edit.setVisibility(View.VISIBLE);
				profile_religion_edit.setVisibility(View.VISIBLE);
				profile_hobbies_edit.setVisibility(View.VISIBLE);
				profile_languages_edit.setVisibility(View.VISIBLE);
				// Forced visible because the view-mode pass hides it when both hobbies and
				// languages are empty.
				second_tbl.setVisibility(View.VISIBLE);//tudi temu de visible
				///////izpišem vrednosti, ki so vidne na profilu.

				String myGender;
				// Any gender other than "male", compared without regard to case, shows the female
				// string.
				if (myUser.gender.toLowerCase().equals("male")) {
					myGender = myActivity.getResources().getString(R.string.profile_sex_male);
				} else {
					myGender = myActivity.getResources().getString(R.string.profile_sex_female);
				}

				profile_sex.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_gender)).append(": ").append(myGender).toString());
				if (TextUtils.isEmpty(myUser.birthdate))
					profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_birthday)).toString());
				else {
					// A birthdate that DateUtils cannot format is logged, and the label keeps its
					// earlier text.
					try {
						profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(DateUtils.getDateInUserFormat(myActivity, myUser.birthdate)).toString());
					} catch (Exception e1) {
						Log.d("ProfileFragment-updateScreen-profile_age", e1.getMessage());
					}
				}
				if (TextUtils.isEmpty(myUser.address))
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_live_in)).toString());
				else
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myUser.address).toString());
				if (TextUtils.isEmpty(myUser.marital_status))
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_marital_status)).toString());
				else {
					String myStatus;
					// Matched without regard to case against the known statuses. An unknown value
					// shows the edit prompt string.
					if (myUser.marital_status.toLowerCase().equals("single"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_single);
					else if (myUser.marital_status.toLowerCase().equals("engaged"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_engaged);
					else if (myUser.marital_status.toLowerCase().equals("married"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_married);
					else if (myUser.marital_status.toLowerCase().equals("divorce"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_divorce);
					else if (myUser.marital_status.toLowerCase().equals("widower"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_widower);
					else if (myUser.marital_status.toLowerCase().equals("it's complicated"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_complicated);
					else if (myUser.marital_status.toLowerCase().equals("in a relationship"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_inrelation);
					else
						myStatus = myActivity.getResources().getString(R.string.profile_edit_marital_status);
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myStatus).toString());
				}

				if (TextUtils.isEmpty(myUser.work))
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_work)).toString());
				else
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myUser.work).toString());

				if (TextUtils.isEmpty(myUser.education))
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_education)).toString());
				else
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myUser.education).toString());

				if (TextUtils.isEmpty(myUser.hobbies))
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_hobbies)).toString());
				else
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myUser.hobbies).toString());

				if (TextUtils.isEmpty(myUser.religion))
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_religion)).toString());
				else
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myUser.religion).toString());


				if (myUser.languages != null) {
					if (!myUser.languages.isEmpty()) {
						for (int i = 0; i < myUser.languages.size(); i++) {
							langs += myUser.languages.get(i) + ",";
						}
						// Strips the trailing comma left by the loop. This line is reached only
						// with at least one language, so the string is never empty here. For
						// example, ["en", "de"] builds "en,de," and becomes "en,de".
						langs = langs.substring(0, langs.length() - 1);
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(langs).toString());
					}
					else {
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_languages)).toString());
					}
				}
				else
					profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(myActivity.getResources().getString(R.string.profile_edit_languages)).toString());
				my_settings.setVisibility(View.VISIBLE);
				//////////prefrenceses
				if (TextUtils.isEmpty(myUser.preferences))
					prefrences_value.setText(myActivity.getResources().getString(R.string.profile_edit_yours));
				else {
					// The saved preference is matched against the localized option strings. A
					// value matching neither checks the combined button.
					if (myUser.preferences.equals(myActivity.getResources().getString(R.string.profile_intrested_in_biz))) {
						prefrence_options.check(R.id.prefrence_options_b);
					}
					else if (myUser.preferences.equals(myActivity.getResources().getString(R.string.profile_intrested_in_travel))) {
						prefrence_options.check(R.id.prefrence_options_t);
					}
					else {
						prefrence_options.check(R.id.prefrence_options_bt);
					}
					prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(getPrefrenceText(myUser.preferences)).toString());
				}
				prefrences_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens or closes the preference list. Unlike the privacy groups, it has
						// no arrow.
						if (prefrence_options.getVisibility() == View.GONE)
						{
							prefrence_options.setVisibility(View.VISIBLE);
						}
						else
						{
							prefrence_options.setVisibility(View.GONE);
						}
					}
				});

				// The local user is updated before the request is sent, so the label and myUser
				// show the new choice whatever the server answers. The group closes after a choice
				// is made.
				prefrence_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (checkedId == R.id.prefrence_options_b) {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_biz)).toString());
							myUser.preferences = "business";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "business", ProfileFragment.this);
						} else if (checkedId == R.id.prefrence_options_t) {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_travel)).toString());
							myUser.preferences = "travel";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "travel", ProfileFragment.this);
						} else {
							prefrences_value.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_intrested)).append(" ").append(myActivity.getResources().getString(R.string.profile_intrested_in_biztravel)).toString());
							myUser.preferences = "business+travel";
							ProfileAPI.getInstance(myActivity).updateProfile("preferences", "business+travel", ProfileFragment.this);
						}
						prefrence_options.setVisibility(View.GONE);
					}
				});

				///////////////////gender

				gender_layout.setOnClickListener(new View.OnClickListener() {
					// Expands or collapses the gender privacy options. The arrow points up while
					// the options are open and right while they are closed. Every privacy group
					// below follows the same pattern.
					@Override
					public void onClick(View v) {
						if (gender_options.getVisibility() == View.VISIBLE) {
							gender_options.setVisibility(View.GONE);
							gender_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							gender_options.setVisibility(View.VISIBLE);
							gender_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				gender_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						// When manual_check is true the change came from the user: the label is
						// updated and the chosen level is sent with updatePrivacy under the
						// "gender" key. When it is false the change came from the load code below,
						// so the flag is only reset. The value sent is the profile_private,
						// profile_friends or profile_public string, the same strings the load code
						// compares against, so a value that is written reads back as the same
						// button. Any id other than the two named ones counts as show to all.
						// Every privacy group below follows this pattern with its own key.
						if (manual_check) {
							String value;
							if (checkedId == R.id.gender_dont_show) {
								value = myActivity.getResources().getString(R.string.profile_private);
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							} else if (checkedId == R.id.gender_only_friends) {
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("gender", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////birthday

				birthday_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (birthday_options.getVisibility() == View.VISIBLE) {
							birthday_options.setVisibility(View.GONE);
							birthday_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							birthday_options.setVisibility(View.VISIBLE);
							birthday_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				birthday_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.birthday_dont_show) {
								value = myActivity.getResources().getString(R.string.profile_private);
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							} else if (checkedId == R.id.birthday_only_friends) {
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("birthdate", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////marital_status

				marital_status_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (marital_status_options.getVisibility() == View.VISIBLE) {
							marital_status_options.setVisibility(View.GONE);
							marital_status_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							marital_status_options.setVisibility(View.VISIBLE);
							marital_status_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				marital_status_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.marital_status_dont_show) {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.marital_status_only_friends) {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("marital_status", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////address

				address_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (address_options.getVisibility() == View.VISIBLE) {
							address_options.setVisibility(View.GONE);
							address_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							address_options.setVisibility(View.VISIBLE);
							address_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				address_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.address_dont_show) {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.address_only_friends) {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("address", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////work

				work_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (work_options.getVisibility() == View.VISIBLE) {
							work_options.setVisibility(View.GONE);
							work_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							work_options.setVisibility(View.VISIBLE);
							work_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				work_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.work_dont_show) {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.work_only_friends) {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("work", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////education

				education_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (education_options.getVisibility() == View.VISIBLE) {
							education_options.setVisibility(View.GONE);
							education_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							education_options.setVisibility(View.VISIBLE);
							education_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				education_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.education_dont_show) {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.education_only_friends) {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("education", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////religion

				religion_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (religion_options.getVisibility() == View.VISIBLE) {
							religion_options.setVisibility(View.GONE);
							religion_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							religion_options.setVisibility(View.VISIBLE);
							religion_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				religion_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.religion_dont_show) {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.religion_only_friends) {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("religion", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////////////hobbies

				hobbies_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hobbies_options.getVisibility() == View.VISIBLE) {
							hobbies_options.setVisibility(View.GONE);
							hobbies_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							hobbies_options.setVisibility(View.VISIBLE);
							hobbies_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				hobbies_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.hobbies_dont_show) {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.hobbies_only_friends) {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("hobbies", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				/////////////------------languages

				languages_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (languages_options.getVisibility() == View.VISIBLE) {
							languages_options.setVisibility(View.GONE);
							languages_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							languages_options.setVisibility(View.VISIBLE);
							languages_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				languages_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.languages_dont_show) {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.languages_only_friends) {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("languages", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});

				///////////------description

				description_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (description_options.getVisibility() == View.VISIBLE) {
							description_options.setVisibility(View.GONE);
							description_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							description_options.setVisibility(View.VISIBLE);
							description_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				description_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.description_dont_show) {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.description_only_friends) {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("description", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				///////////------friends

				profile_friends_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (profile_friends_options.getVisibility() == View.VISIBLE) {
							profile_friends_options.setVisibility(View.GONE);
							profile_friends_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							profile_friends_options.setVisibility(View.VISIBLE);
							profile_friends_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				profile_friends_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.profile_friends_dont_show) {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.profile_friends_only_friends) {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("friends", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				///////////------trips

				profile_trips_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (profile_trips_options.getVisibility() == View.VISIBLE) {
							profile_trips_options.setVisibility(View.GONE);
							profile_trips_arrow.setImageResource(R.drawable.arrow_right);
						} else {
							profile_trips_options.setVisibility(View.VISIBLE);
							profile_trips_arrow.setImageResource(R.drawable.arrow_up);
						}
					}
				});

				profile_trips_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup p, int checkedId) {
						if (manual_check) {
							String value;
							if (checkedId == R.id.profile_trips_dont_show) {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
								value = myActivity.getResources().getString(R.string.profile_private);
							} else if (checkedId == R.id.profile_trips_only_friends) {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
								value = myActivity.getResources().getString(R.string.profile_friends);
							} else {
								profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
								value = myActivity.getResources().getString(R.string.profile_public);
							}
							ProfileAPI.getInstance(myActivity).updatePrivacy("trips", value, ProfileFragment.this);
						} else {
							manual_check = true;
						}
					}
				});
				/////-----------------./privacy options

				if (myUser.privacy!=null){
					// Saved privacy is applied only when myUser.privacy exists. A field with an
					// empty value leaves its radio group and label as they are. A value matching
					// neither profile_private nor profile_friends selects show to all.
					if (!TextUtils.isEmpty(myUser.privacy.birthdate)){
						if (myUser.privacy.birthdate.equals(myActivity.getResources().getString(R.string.profile_private))){
							((RadioButton) view.findViewById(R.id.birthday_dont_show)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
						}
						else if (myUser.privacy.birthdate.equals(myActivity.getResources().getString(R.string.profile_friends))){
							((RadioButton) view.findViewById(R.id.birthday_only_friends)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
						}
						else{
							((RadioButton) view.findViewById(R.id.birthday_show_all)).setChecked(true);
							birthday_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.gender)){
						if (myUser.privacy.gender.equals(myActivity.getResources().getString(R.string.profile_private))){
							((RadioButton) view.findViewById(R.id.gender_dont_show)).setChecked(true);
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
						}
						else if (myUser.privacy.gender.equals(myActivity.getResources().getString(R.string.profile_friends))){
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.gender_only_friends)).setChecked(true);
						}
						else
						{
							gender_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.gender_show_all)).setChecked(true);
						}
					}

					// manual_check is cleared just before each saved value is checked. Checking a
					// RadioButton in code fires the group's OnCheckedChangeListener registered
					// above. With the flag false, that listener only sets it back to true and
					// skips updatePrivacy, so loading the screen does not send the stored setting
					// straight back to the server. For this to work, the listeners have to be
					// attached before this block runs.
					if (!TextUtils.isEmpty(myUser.privacy.marital_status)){
						manual_check = false;
						if (myUser.privacy.marital_status.equals(myActivity.getResources().getString(R.string.profile_private))){
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.marital_status_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.marital_status.equals(myActivity.getResources().getString(R.string.profile_friends))){
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.marital_status_only_friends)).setChecked(true);
						}
						else
						{
							marital_status_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.marital_status_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.address)){
						manual_check = false;
						if (myUser.privacy.address.equals(myActivity.getResources().getString(R.string.profile_private))){
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.address_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.address.equals(myActivity.getResources().getString(R.string.profile_friends))){
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.address_only_friends)).setChecked(true);
						}
						else
						{
							address_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.address_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.work)){
						manual_check = false;
						if (myUser.privacy.work.equals(myActivity.getResources().getString(R.string.profile_private))){
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.work_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.work.equals(myActivity.getResources().getString(R.string.profile_friends))){
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.work_only_friends)).setChecked(true);
						}
						else
						{
							work_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.work_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.education)){
						manual_check = false;
						if (myUser.privacy.education.equals(myActivity.getResources().getString(R.string.profile_private))){
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.education_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.education.equals(myActivity.getResources().getString(R.string.profile_friends))){
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.education_only_friends)).setChecked(true);
						}
						else
						{
							education_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.education_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.religion)){
						manual_check = false;
						if (myUser.privacy.religion.equals(myActivity.getResources().getString(R.string.profile_private))){
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.religion_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.religion.equals(myActivity.getResources().getString(R.string.profile_friends))){
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.religion_only_friends)).setChecked(true);
						}
						else
						{
							religion_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.religion_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.hobbies)){
						manual_check = false;
						if (myUser.privacy.hobbies.equals(myActivity.getResources().getString(R.string.profile_private))){
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.hobbies_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.hobbies.equals(myActivity.getResources().getString(R.string.profile_friends))){
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.hobbies_only_friends)).setChecked(true);
						}
						else
						{
							hobbies_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.hobbies_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.languages)){
						manual_check = false;
						if (myUser.privacy.languages.equals(myActivity.getResources().getString(R.string.profile_private))){
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.languages_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.languages.equals(myActivity.getResources().getString(R.string.profile_friends))){
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.languages_only_friends)).setChecked(true);
						}
						else
						{
							languages_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.languages_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.description)){
						manual_check = false;
						if (myUser.privacy.description.equals(myActivity.getResources().getString(R.string.profile_private))){
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.description_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.description.equals(myActivity.getResources().getString(R.string.profile_friends))){
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.description_only_friends)).setChecked(true);
						}
						else
						{
							description_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.description_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.friends)){
						manual_check = false;
						if (myUser.privacy.friends.equals(myActivity.getResources().getString(R.string.profile_private))){
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.profile_friends_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.friends.equals(myActivity.getResources().getString(R.string.profile_friends))){
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.profile_friends_only_friends)).setChecked(true);
						}
						else
						{
							profile_friends_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.profile_friends_show_all)).setChecked(true);
						}
					}

					if (!TextUtils.isEmpty(myUser.privacy.trips)){
						manual_check = false;
						if (myUser.privacy.trips.equals(myActivity.getResources().getString(R.string.profile_private))){
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_dont_show));
							((RadioButton) view.findViewById(R.id.profile_trips_dont_show)).setChecked(true);
						}
						else if (myUser.privacy.trips.equals(myActivity.getResources().getString(R.string.profile_friends))){
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_friends));
							((RadioButton) view.findViewById(R.id.profile_trips_only_friends)).setChecked(true);
						}
						else
						{
							profile_trips_value.setText(myActivity.getResources().getString(R.string.profile_radio_show_to_all));
							((RadioButton) view.findViewById(R.id.profile_trips_show_all)).setChecked(true);
						}
					}
				}
			}
			else
			{//////ni edit mode: prikažem samo izpolnjena polja.
				// Outside edit mode only filled fields are shown. Each row is hidden when its
				// value is empty, and all edit icons are hidden.
				edit_name_but.setVisibility(View.GONE);
				edit_title_but.setVisibility(View.GONE);
				edit_profile_sex_img.setVisibility(View.GONE);
				profile_age_edit_img.setVisibility(View.GONE);
				profile_education_edit_img.setVisibility(View.GONE);
				profile_hobbies_edit_img.setVisibility(View.GONE);
				profile_languages_edit_img.setVisibility(View.GONE);
				profile_live_in_img.setVisibility(View.GONE);
				profile_status_edit_img.setVisibility(View.GONE);
				profile_work_edit_img.setVisibility(View.GONE);
				profile_religion_edit_img.setVisibility(View.GONE);

				String myGender;
				// A null gender only picks a string here. The row is hidden just below whenever
				// gender is empty.
				if (myUser.gender==null||myUser.gender.toLowerCase().equals("male")) {
					myGender = myActivity.getResources().getString(R.string.profile_sex_male);
				} else {
					myGender = myActivity.getResources().getString(R.string.profile_sex_female);
				}
				if (!TextUtils.isEmpty(myUser.gender))
				{
					edit_profile_sex.setVisibility(View.VISIBLE);
					profile_sex.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_gender)).append(": ").append(myGender).toString());
				}
				else
					edit_profile_sex.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.birthdate)) {
					try {
						profile_age_edit.setVisibility(View.VISIBLE);
						profile_age.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_birthday)).append(": ").append(DateUtils.getDateInUserFormat(myActivity, myUser.birthdate)).toString());
					} catch (Exception e1) {
						Log.d("ProfileFragment-updateScreen-profile_age", e1.getMessage());
					}
				}
				else
					profile_age_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.address))
				{
					profile_live_in_edit.setVisibility(View.VISIBLE);
					profile_live_in.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_address)).append(": ").append(myUser.address).toString());
				}
				else
					profile_live_in_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.marital_status))
				{
					profile_status_edit.setVisibility(View.VISIBLE);
					String myStatus;
					if (myUser.marital_status.toLowerCase().equals("single"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_single);
					else if (myUser.marital_status.toLowerCase().equals("engaged"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_engaged);
					else if (myUser.marital_status.toLowerCase().equals("married"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_married);
					else if (myUser.marital_status.toLowerCase().equals("divorce"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_divorce);
					else if (myUser.marital_status.toLowerCase().equals("widower"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_widower);
					else if (myUser.marital_status.toLowerCase().equals("it's complicated"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_complicated);
					else if (myUser.marital_status.toLowerCase().equals("in a relationship"))
						myStatus = myActivity.getResources().getString(R.string.profile_status_inrelation);
					else
						myStatus = myActivity.getResources().getString(R.string.profile_edit_marital_status);
					profile_status.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_marital_status)).append(": ").append(myStatus).toString());
				}
				else
					profile_status_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.work))
				{
					profile_work_edit.setVisibility(View.VISIBLE);
					profile_work.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_work)).append(": ").append(myUser.work).toString());
				}
				else
					profile_work_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.education))
				{
					profile_education_edit.setVisibility(View.VISIBLE);
					profile_education.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_education)).append(": ").append(myUser.education).toString());
				}
				else
					profile_education_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.religion))
				{
					profile_religion_edit.setVisibility(View.VISIBLE);
					profile_religion.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_religion)).append(": ").append(myUser.religion).toString());
				}
				else
					profile_religion_edit.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(myUser.hobbies))
				{
					profile_hobbies_edit.setVisibility(View.VISIBLE);
					profile_hobbies.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_hobbies)).append(": ").append(myUser.hobbies).toString());
				}
				else
					profile_hobbies_edit.setVisibility(View.GONE);


				if (myUser.languages!=null)
				{
					if (!myUser.languages.isEmpty())
					{
						profile_languages_edit.setVisibility(View.VISIBLE);
						for (int i=0;i<myUser.languages.size();i++)
						{
							langs+=myUser.languages.get(i)+",";
						}
						// Same trailing-comma strip as in edit mode. This line is only reached
						// with a non-empty list.
						langs = langs.substring(0, langs.length()-1);
						profile_languages.setText(new StringBuilder().append(myActivity.getResources().getString(R.string.profile_languages)).append(": ").append(langs).toString());
					}
					else
						profile_languages_edit.setVisibility(View.GONE);
				}
				else
					profile_languages_edit.setVisibility(View.GONE);

				// second_tbl is hidden only when both the hobbies row and the languages row are
				// gone.
				if (profile_hobbies_edit.getVisibility()==View.GONE && profile_languages_edit.getVisibility()==View.GONE){
					second_tbl.setVisibility(View.GONE);
				}
				else{
					second_tbl.setVisibility(View.VISIBLE);
				}

	            // The privacy settings block is shown only in edit mode.
	            my_settings.setVisibility(View.GONE);
			}

			// The user image is set last, after either branch has run.
			setUserImage(myUser,false);
		}
	}


}

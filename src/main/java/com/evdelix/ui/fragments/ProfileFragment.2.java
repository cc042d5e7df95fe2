package com.evdelix.ui.fragments;
import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.PlacesAPI;
import com.evdelix.api.ProfileAPI;
import com.evdelix.db.DB;
import com.evdelix.db.GooglePlaces.GooglePlacesPlaceType;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.Places;
import com.evdelix.db.User;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.DatePickerEditText;
import com.evdelix.ui.LanguagesCompletionView;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.DateUtils;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView.TokenListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileFragment extends BaseNextToFragment implements CallBackInterface {
	
	private User myUser;
	private int user_id;
	private String user_name_text = null;
	
	/**
	 * These type codes are compared with ==. Any other value uses the plain text editor.
	 */
	private static int DateType = 2, SexType = 3, StatusType = 4, LanguagesType = 5, PlaceType = 6, NameType = 7;
	
	private String updatedText;
	
	private Languages returnedLangs;
	private Places places;
	
	/**
	 * meTyped guards the place search against text set by code. editMode is true while an inline
	 * editor is open.
	 */
	private boolean meTyped = true, editMode = false;
	
	/**
	 * searchThread holds the pending place search, and threadKill asks it to quit before
	 * searching.
	 */
	private Thread searchThread;
	private boolean threadKill = false;
		
	private ArrayAdapter<LangItem> languagesAdapter;

	private View all_edit;
	private ImageButton saveBut;

	private RelativeLayout friend_action;
	private RelativeLayout me_send_message;
	private LinearLayout name_layout;
	private RelativeLayout profile_friends_but;
	private TextView profile_name;
	private RelativeLayout profile_tp_but;
	private LinearLayout profiles_layout;
	
	private Map<String, String> p_f_params = new HashMap<String, String>();

	
	/**
	 * Builds an inline editor chosen by type, puts it in gruopToAddView in place of viewsToHide,
	 * and opens the keyboard or dropdown. Its save button updates fieldToUpdate as prefix plus the
	 * new text, writes the field of myUser named fieldToSave, and sends updateProfile with this
	 * fragment as callback. Any type not matched below gets a plain text editor.
	 */
	public void editField(final ViewGroup gruopToAddView, final TextView fieldToUpdate, final String hint, final String prefix, final int maxChars,
			final int maxWidth, final ArrayList<View> viewsToHide, final String fieldToSave, final int type){
		
		// Every save branch reads updatedText, so it is reset here to "". The Sex, Status, Place
		// and Date saves skip the update while it is still "". The Languages save builds its list
		// by appending to it, so it depends on this reset.
		updatedText = "";
		editMode = true;
		
		
		if(type == NameType){
			final EditText edit_text_f = new EditText(myActivity);
			edit_text_f.setBackgroundResource(R.drawable.field);
			edit_text_f.setGravity(Gravity.LEFT);
			edit_text_f.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			// Width 0 with weight 0.8 lets the row's weights decide the width. This requires a
			// horizontal LinearLayout as gruopToAddView.
			LinearLayout.LayoutParams editLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			editLP.gravity = Gravity.CENTER_VERTICAL;
			edit_text_f.setLayoutParams(editLP);
			edit_text_f.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			edit_text_f.setTag("edit_text1");
			edit_text_f.setMaxWidth(maxWidth);
			edit_text_f.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text_f.setHint(myActivity.getResources().getString(R.string.login_f_name));
			edit_text_f.setText(myUser.fname);
			
			final EditText edit_text_l = new EditText(myActivity);
			edit_text_l.setBackgroundResource(R.drawable.field);
			edit_text_l.setGravity(Gravity.LEFT);
			edit_text_f.setTag("edit_text2");
			edit_text_l.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			LinearLayout.LayoutParams editLP_l = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP_l.gravity = Gravity.CENTER_VERTICAL;
			edit_text_l.setLayoutParams(editLP_l);
			edit_text_l.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			edit_text_l.setMaxWidth(maxWidth);
			edit_text_l.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text_l.setHint(myActivity.getResources().getString(R.string.login_l_name));
			edit_text_l.setText(myUser.lname);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// toggleSoftInputFromWindow flips the keyboard's current state, so whether it
					// hides or shows depends on whether it is up after 100 ms.
					save.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( save.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
							
						}
					},100L);
					
					boolean isReady = false;
					// Each name must be 2 to 20 characters long and contain only letters, spaces,
					// apostrophes and hyphens. The regex admits dots, but contains(".") rejects
					// them, so "Anne-Marie" passes and "J." fails. Checks stop at the first
					// failing field, and only that field shows an error.
					if(edit_text_f.getText().toString().length() < 2){
						isReady = false;
						edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_min));
						edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					}
					else if(edit_text_f.getText().toString().length() > 20){
						isReady = false;
						edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_max));
						edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
					}
					else{
						Pattern mPattern = Pattern.compile("^[\\p{L} .'-]+$");
						Matcher mMatcher = mPattern.matcher(edit_text_f.getText().toString());
						if (!((mMatcher.matches()) && (!edit_text_f.getText().toString().contains(".")))){
							isReady = false;
							edit_text_f.setError(myActivity.getResources().getString(R.string.login_fname_illigal));
							edit_text_f.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
						}
						else{
							if(edit_text_l.getText().toString().length() < 2){
								isReady = false;
								edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_min));
								edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
							}
							else if(edit_text_l.getText().toString().length() > 20){
								isReady = false;
								edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_max));
								edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
							}
							else{
								Pattern mPattern2 = Pattern.compile("^[\\p{L} .'-]+$");
								Matcher mMatcher2 = mPattern2.matcher(edit_text_l.getText().toString());
								if (!((mMatcher2.matches()) && (!edit_text_l.getText().toString().contains(".")))){
									isReady = false;
									edit_text_l.setError(myActivity.getResources().getString(R.string.login_lname_illigal));
									edit_text_l.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
								} 
								else{
									isReady = true;
								}
							}
						}
					}
					
					// Nothing is removed or saved while any check fails, so the editor stays open
					// for correction.
					if(isReady){
						myUser.fname = edit_text_f.getText().toString();
						myUser.lname = edit_text_l.getText().toString();
						updatedText = myUser.fname + " " + myUser.lname;
						
						
						// Each removal is guarded on its own so that one failing removal does not
						// skip the others or the restore below.
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text_f);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text_l);}catch(Exception e){}
						
						
						
						// This restores the views that were hidden while the editor was open.
						if(viewsToHide != null)
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						
						editMode = false;
						
						profile_name.setText(updatedText);
						
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
						NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", "name " + updatedText, null).build());
						
						// First and last name go out as two separate requests, and both report
						// back to this fragment.
						ProfileAPI.getInstance(myActivity).updateProfile("fname", myUser.fname, ProfileFragment.this);
						ProfileAPI.getInstance(myActivity).updateProfile("lname", myUser.lname, ProfileFragment.this);
					}
				}
			});
			
			// The original views are hidden before the editors are added, so the editors take
			// their place in the row.
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			gruopToAddView.addView(edit_text_f);
			gruopToAddView.addView(edit_text_l);
			gruopToAddView.addView(save);
			edit_text_f.requestFocus();
			
			edit_text_f.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// all_edit is read when this runs 50 ms later, not now. It is assigned to
					// name_layout at the end of this branch, so that assignment must stay in the
					// same synchronous block as this post.
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			all_edit = name_layout;
			saveBut = save;
			
		}
		else if(type == SexType || type == StatusType){
			
				final Spinner edit_text = new Spinner(myActivity);
				edit_text.setFocusableInTouchMode(true);
				edit_text.setGravity(Gravity.LEFT);
				edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
				LinearLayout.LayoutParams spLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
				spLP.gravity = Gravity.CENTER_VERTICAL;
				spLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
				spLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
				edit_text.setLayoutParams(spLP);
				edit_text.setBackgroundResource(R.drawable.field);
				
				// The shown text must start with prefix. A text shorter than prefix makes
				// substring throw.
				final String selectedText = fieldToUpdate.getText().toString().substring(prefix.length());
				
				List<String> list = new ArrayList<String>();
				if(type == SexType){
					list.add(myActivity.getResources().getString(R.string.profile_sex_male));
					list.add(myActivity.getResources().getString(R.string.profile_sex_female));
				}
				else{
					list.add(myActivity.getResources().getString(R.string.profile_status_single));
					list.add(myActivity.getResources().getString(R.string.profile_status_inrelation));
					list.add(myActivity.getResources().getString(R.string.profile_status_engaged));
					list.add(myActivity.getResources().getString(R.string.profile_status_married));
					list.add(myActivity.getResources().getString(R.string.profile_status_divorce));
					list.add(myActivity.getResources().getString(R.string.profile_status_widower));
					list.add(myActivity.getResources().getString(R.string.profile_status_complicated));
				}
				
				// The order of list must match the positions in onItemSelected and the
				// setSelection indices below. Reordering one without the others saves the wrong
				// value.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_item, list);
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        edit_text.setAdapter(dataAdapter);
		        edit_text.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The stored values are fixed English keys, independent of the localized
						// labels shown in the spinner. The save maps them back to labels.
						if(type == SexType){
							if(position == 0)
								updatedText = "male"; 
							else
								updatedText = "female"; 
						}
						else{
							switch (position) {
							case 0:
								updatedText = "Single";
								break;
							case 1:
								updatedText = "In a relationship";
								break;
							case 2:
								updatedText = "Engaged";
								break;
							case 3:
								updatedText = "Married";
								break;
							case 4:
								updatedText = "Divorce";
								break;
							case 5:
								updatedText = "Widower";
								break;
							case 6:
								updatedText = "It's complicated";
								break;
							default:
								break;
							}
						}
						
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		        
		        // The preselection reaches onItemSelected, which fills updatedText. Until an item
		        // is reported, updatedText stays "" and save sends nothing. Any text other than
		        // the male label selects female.
		        if(type == SexType){
					String s = myActivity.getResources().getString(R.string.profile_sex_male);
					if(selectedText.toLowerCase().equals(s.toLowerCase())){
						edit_text.setSelection(0);
					}
					else
						edit_text.setSelection(1);
		        }
		        else{
					// A status text that matches no label falls through to index 6.
					if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_single)))
						edit_text.setSelection(0);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_inrelation)))
						edit_text.setSelection(1);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_engaged)))
						edit_text.setSelection(2);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_married)))
						edit_text.setSelection(3);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_divorce)))
						edit_text.setSelection(4);
					else if(selectedText.equals(myActivity.getResources().getString(R.string.profile_status_widower)))
						edit_text.setSelection(5);
					else
						edit_text.setSelection(6);
		        }
				
				final ImageButton save = new ImageButton(myActivity);
				LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				butLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
				butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
				save.setLayoutParams(butLP);
				save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
				save.setBackgroundResource(R.drawable.profile_edit_but_shape);
				save.setImageResource(R.drawable.profile_save_icon);
				
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						
						if(viewsToHide != null)
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						
						editMode = false;
						
						if(!updatedText.equals("")){
							String tt = "";
							if(type == SexType){
								if(updatedText.toLowerCase().equals("male"))
									tt = myActivity.getResources().getString(R.string.profile_sex_male);
								else
									tt = myActivity.getResources().getString(R.string.profile_sex_female);
							}
							else if(type == StatusType){
								try{
									// Maps the stored key back to its localized label. A key
									// matching none shows the marital-status placeholder text
									// instead.
									if(updatedText == null || updatedText.toLowerCase().equals("single"))
										tt = myActivity.getResources().getString(R.string.profile_status_single);
									else if(updatedText.toLowerCase().equals("engaged"))
										tt = myActivity.getResources().getString(R.string.profile_status_engaged);
									else if(updatedText.toLowerCase().equals("married"))
										tt = myActivity.getResources().getString(R.string.profile_status_married);
									else if(updatedText.toLowerCase().equals("divorce"))
										tt = myActivity.getResources().getString(R.string.profile_status_divorce);
									else if(updatedText.toLowerCase().equals("widower"))
										tt = myActivity.getResources().getString(R.string.profile_status_widower);
									else if(updatedText.toLowerCase().equals("it's complicated"))
										tt = myActivity.getResources().getString(R.string.profile_status_complicated);
									else if(updatedText.toLowerCase().equals("in a relationship"))
										tt = myActivity.getResources().getString(R.string.profile_status_inrelation);
									else
										tt = myActivity.getResources().getString(R.string.profile_edit_marital_status);
								}
								catch(Exception e){
									tt = myActivity.getResources().getString(R.string.profile_status_single);	
								}
							}
							
							fieldToUpdate.setText(prefix + tt);
							
							// the user field to update is chosen by name
							try {
								// fieldToSave must name a public field of User that accepts a
								// String. A missing field or a wrong type only prints a stack
								// trace and leaves myUser unchanged, but the request below is
								// still sent.
								Class<User> cls = User.class;
							    Field field = cls.getField(fieldToSave);
							    field.set(myUser, updatedText);  

							} catch (IllegalAccessException e) {
							    e.printStackTrace();
							} catch (IllegalArgumentException e) {
							    e.printStackTrace();
							} catch (NoSuchFieldException e) {
							    e.printStackTrace();
							}
							
							myActivity.getMyActionBar().showProgress();
							
							p_f_params.clear();
		    				p_f_params.put("Status", "SAVED");
		    				FlurryAgent.logEvent("Profile", p_f_params);
		    				
							// The event label carries the numeric type code followed by the
							// localized label.
							NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + tt, null).build());
							
							ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText, ProfileFragment.this);
						}
					}
				});
				
				if(viewsToHide != null)
					for (int i = 0; i < viewsToHide.size(); ++i) {
						viewsToHide.get(i).setVisibility(View.GONE);
					}
				
				gruopToAddView.addView(edit_text);
				gruopToAddView.addView(save);
				edit_text.requestFocus();
				// performClick opens the dropdown straight away, so one tap on the field reaches
				// the choices.
				edit_text.performClick();
				
				// Losing focus closes the editor without saving. editMode is reset here only when
				// viewsToHide is given.
				edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							try{gruopToAddView.removeView(save);}catch(Exception e){}
							try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
							if(viewsToHide != null){
								editMode = false;
								for (int i = 0; i < viewsToHide.size(); ++i) {
									viewsToHide.get(i).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
				
				// all_edit and saveBut always point at the editor and save button most recently
				// opened.
				all_edit = edit_text;
				saveBut = save;
		}
		else if(type == LanguagesType){
			final ArrayList<LangItem> listToSend = new ArrayList<LangItem>();
			
			// The language list is fetched on first use, or again if an earlier fetch left it
			// empty. The adapter below wraps returnedLangs.items directly.
			if(returnedLangs == null){
				returnedLangs = new Languages();
				returnedLangs.items = new ArrayList<LangItem>();
				
				myActivity.getMyActionBar().showProgress();
				ProfileAPI.getInstance(myActivity).getLanguages(1, 1000, this);
			}
			else{
				if(returnedLangs.items.size() == 0){
					myActivity.getMyActionBar().showProgress();
					ProfileAPI.getInstance(myActivity).getLanguages(1, 1000, this);
				}
			}
			
			final LanguagesCompletionView edit_text = new LanguagesCompletionView(myActivity);
			edit_text.setBackgroundResource(R.drawable.field);
			edit_text.setGravity(Gravity.LEFT);
			edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4));
			LinearLayout.LayoutParams lplp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			lplp.gravity = Gravity.CENTER_VERTICAL;
			edit_text.setLayoutParams(lplp);
			edit_text.setMaxWidth(maxWidth);
			edit_text.allowDuplicates(false);
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().length() > 1){
						String realStr = s.toString().trim().replaceAll(",","").replaceAll(" ","");
						if(realStr.length() > 1){
							edit_text.showDropDown();
						}
					}
					
				}
			};
			
			// Existing languages become tokens whose name and value are the same string.
			if(myUser.languages != null && myUser.languages.size() > 0){
				for(int i = 0; i < myUser.languages.size(); i++){
					String l = myUser.languages.get(i);
					LangItem item = new LangItem();
					item.name = l;
					item.value = l;
					edit_text.addObject(item);
				}
			}
			else{
				// The hint is shown only when the field still displays the placeholder text.
				if(hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_languages))){
					edit_text.setHint(hint.replace(prefix, ""));
				}
			}
			languagesAdapter = new FilteredArrayAdapter<LangItem>(myActivity, R.layout.simple_string_item, returnedLangs.items) {
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent) {
			        if (convertView == null) {
			            LayoutInflater l = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			            convertView = l.inflate(R.layout.simple_string_item, parent, false);
			        }

			        LangItem item = getItem(position);
			        ((TextView)convertView.findViewById(R.id.parameter)).setText(item.name);

			        return convertView;
			    }

			    @Override
			    protected boolean keepObject(LangItem obj, String mask) {
			        mask = mask.toLowerCase();
			        return obj.name.toLowerCase().startsWith(mask);
			    }
			};

			edit_text.setTokenListener(new TokenListener() {
				
				@Override
				public void onTokenRemoved(Object token) {
					listToSend.remove((LangItem) token);
				}
				
				@Override
				public void onTokenAdded(Object token) {
					listToSend.add((LangItem) token);
					
				}
			});
			
			// The adapter is attached only if items already exist when the editor opens.
			if(returnedLangs.items.size() > 0)
				edit_text.setAdapter(languagesAdapter);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// HIDE_IMPLICIT_ONLY only hides a keyboard that was not shown with
					// SHOW_FORCED.
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					// With no tokens in listToSend, the editor closes and nothing is saved, and
					// the shown text is left unchanged.
					if(!listToSend.isEmpty()){
						
						ArrayList<String> updatedLangs = new ArrayList<String>();
						// Names are joined with commas and the trailing comma is cut. For example,
						// English and French give "English,French", which is sent as
						// "[English,French]".
						for(int i = 0; i < listToSend.size(); i++){
							updatedLangs.add((listToSend.get(i)).name);
							updatedText = updatedText 
								+ ((listToSend.get(i)).name)
								+ ",";
						}
						updatedText = updatedText.substring(0,  (updatedText.length()-1));
						
						fieldToUpdate.setText(prefix + updatedText);
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    // Here the field receives an ArrayList<String>, so fieldToSave must
						    // name a list-typed public field of User.
						    field.set(myUser, updatedLangs);  
	
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, "["+updatedText+"]", ProfileFragment.this);
					}
				}
				
			});
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			
			edit_text.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else if(type == PlaceType){
			final AutoCompleteSearchBox edit_text = new AutoCompleteSearchBox(myActivity);
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(final Editable s) {
					
					// A search starts only above two characters, and only while meTyped is true.
					// Text set from a picked suggestion does not search again.
					if(s.toString().length() > 2 
							&& meTyped 
							){
						// Debounce: a still-running search thread is flagged through threadKill
						// and interrupted. Only a thread that finishes its one-second wait without
						// being flagged goes on to search.
						if(searchThread != null){
							if(searchThread.isAlive()){
								threadKill = true;
								searchThread.interrupt();
								searchThread = null;
							}
							else{
								searchThread = null;
							}
						}
						
						// waits a second before searching; a newer keystroke cancels this search
						searchThread = new Thread(new Runnable() {
							@Override
							public void run() {
								
								threadKill = false;
								
								try {
									// An interrupt ends the sleep early. The threadKill check
									// right after is what actually stops the search.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								if(threadKill)
									return;
								
								// s is the live Editable, so the length is checked again after the
								// wait, since the text may have been shortened meanwhile.
								if(s.toString().length() > 2){
									myActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// View changes must run on the UI thread, and this
											// code runs on the search thread.
											edit_text.showProgress();
										}
									});
									
									// The search runs on the background thread and is limited to
									// cities. Results come back through this fragment's callback.
									PlacesAPI.getInstance(myActivity).searchGooglePlaces(s.toString(), GooglePlacesPlaceType.city.getName(), ProfileFragment.this);
								}
							}
						});
						searchThread.start();
						
					}
				}
			};
			
			edit_text.getMainLayout().setBackgroundResource(R.drawable.field);
			edit_text.getAutoCompleteTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			plp.gravity = Gravity.CENTER_VERTICAL;
			plp.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			plp.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			edit_text.setLayoutParams(plp);
			edit_text.getMainLayout().setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			
			edit_text.setHint(hint.replace(prefix, ""));
			
			edit_text.getAutoCompleteTextView().setMaxWidth(maxWidth);
			edit_text.getAutoCompleteTextView().setTextAppearance(myActivity, R.style.TextAppearance_OpenSansRegular);
			edit_text.getAutoCompleteTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			edit_text.getAutoCompleteTextView().setTextColor(Color.BLACK);
			
			edit_text.getAutoCompleteTextView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit_text.getAutoCompleteTextView().addTextChangedListener(textWatcher);
			edit_text.getAutoCompleteTextView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// position indexes places.items, so the dropdown must list places in the
						// same order. Any failure here, such as places being null or position out
						// of range, is swallowed and leaves updatedText as it was.
						PlaceItem item = places.items.get(position);
						updatedText = item.name + ", " + item.description;
						// meTyped is cleared before setText so the watcher ignores this text. It
						// is set back to true on save or on focus loss.
						meTyped = false;
						edit_text.getAutoCompleteTextView().setText(updatedText);
						
					}
					catch(Exception e){
					}
				}
			});
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			save.setImageResource(R.drawable.profile_save_icon);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					meTyped = true;
					
					// updatedText is only set by picking a suggestion, so typed text that was
					// never picked saves nothing.
					if(!updatedText.equals("")){
						fieldToUpdate.setText(prefix + updatedText);
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    field.set(myUser, updatedText);
						    
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						myActivity.getMyActionBar().getProgressBar().progressiveStart();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText , ProfileFragment.this);
					}
				}
				
			});
			
			if(viewsToHide != null) 
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			edit_text.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					
				}
			},50L);
			
			edit_text.getAutoCompleteTextView().setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						meTyped = true;
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else if(type == DateType){
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					updatedText = s.toString();
				}
			};	
			
			final DatePickerEditText edit_text = new DatePickerEditText(myActivity);
			edit_text.getMainView().setBackgroundResource(R.drawable.field);
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			edit_text.setLayoutParams(dlp);
			
			
			edit_text.getDateEditText().setMaxWidth(maxWidth);
			edit_text.getMainView().setPadding(BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4), BitmapUtils.dpToPx(myActivity, 4));
			if(hint != null)
				edit_text.getDateEditText().setText(hint.replace(prefix, ""));
			
			
			// The watcher is attached after the prefilled text is set. So updatedText stays ""
			// until the date changes, and saving an unchanged date sends nothing.
			edit_text.getDateEditText().addTextChangedListener(textWatcher);
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					edit_text.getDateEditText().postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( edit_text.getDateEditText().getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
						}
					}, 100L);
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					if(!updatedText.equals("")){
						
						try{
							fieldToUpdate.setText(prefix + updatedText);
						}
						catch(Exception e){
							Log.d("ProfileFragment-updateScreen-profile_age", e.getMessage());
						}
						
						try {
							Class<User> cls = User.class;
						    Field field = cls.getField(fieldToSave);
						    // The user field and the request both get the converted date, while
						    // the screen keeps the text as typed.
						    field.set(myUser, DateUtils.getBDInPHPFormat(myActivity, updatedText));
	
						} catch (IllegalAccessException e) {
						    e.printStackTrace();
						} catch (IllegalArgumentException e) {
						    e.printStackTrace();
						} catch (NoSuchFieldException e) {
						    e.printStackTrace();
						}
						
						myActivity.getMyActionBar().showProgress();
						
						p_f_params.clear();
	    				p_f_params.put("Status", "SAVED");
	    				FlurryAgent.logEvent("Profile", p_f_params);
	    				
	    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
				
						ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, DateUtils.getBDInPHPFormat(myActivity, updatedText), ProfileFragment.this);
					}
				}
			});
			
			
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			
			edit_text.getDateEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
		else{
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					updatedText = s.toString();
				}
			};	
			
			final EditText edit_text = new EditText(myActivity);
			edit_text.setBackgroundResource(R.drawable.field);
			edit_text.setGravity(Gravity.LEFT);
			edit_text.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			LinearLayout.LayoutParams editLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.8f);
			editLP.gravity = Gravity.CENTER_VERTICAL;
			edit_text.setLayoutParams(editLP);
			edit_text.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			
			
			edit_text.setMaxWidth(maxWidth);
			edit_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			// The watcher is attached before the text is set below. So when the field shows a real
			// value, setText already fills updatedText with it, and saving an untouched field
			// resends that value. When only the hint is set, updatedText stays "". This save has
			// no empty check, so an untouched placeholder field saves an empty string.
			edit_text.addTextChangedListener(textWatcher);
			
			// placeholder texts become hints, real values become the text
			if (    (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_work)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_education)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_hobbies)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_religion)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_birthday)))
					|| (hint.replace(prefix, "").equals(myActivity.getResources().getString(R.string.profile_edit_title))) ){
				
				edit_text.setHint(hint.replace(prefix, ""));
				
			}
			else{
				edit_text.setText(hint.replace(prefix, ""));
			}
			
			final ImageButton save = new ImageButton(myActivity);
			LinearLayout.LayoutParams butLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			butLP.gravity = Gravity.CENTER_VERTICAL;
			butLP.leftMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.bottomMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.rightMargin = BitmapUtils.dpToPx(myActivity, 3);
			butLP.topMargin = BitmapUtils.dpToPx(myActivity, 3);
			save.setLayoutParams(butLP);
			save.setImageResource(R.drawable.profile_save_icon);
			save.setPadding(BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6), BitmapUtils.dpToPx(myActivity, 6));
			save.setBackgroundResource(R.drawable.profile_edit_but_shape);
			
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The keyboard toggle is posted to run after the click and the view removals
					// below.
					edit_text.post(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
							
						}
					});
					
					try{gruopToAddView.removeView(save);}catch(Exception e){}
					try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
					
					if(viewsToHide != null)
						for (int i = 0; i < viewsToHide.size(); ++i) {
							viewsToHide.get(i).setVisibility(View.VISIBLE);
						}
					
					editMode = false;
					
					
					fieldToUpdate.setText(prefix + updatedText);
					
					try {
						Class<User> cls = User.class;
					    Field field = cls.getField(fieldToSave);
					    field.set(myUser, updatedText);  

					} catch (IllegalAccessException e) {
					    e.printStackTrace();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (NoSuchFieldException e) {
					    e.printStackTrace();
					}
					
					myActivity.getMyActionBar().showProgress();
					
					p_f_params.clear();
    				p_f_params.put("Status", "SAVED");
    				FlurryAgent.logEvent("Profile", p_f_params);
    				
    				NextToApplication.tracker.send(MapBuilder.createEvent("Profile", "Edit", type + " " + updatedText, null).build());
			
					ProfileAPI.getInstance(myActivity).updateProfile(fieldToSave, updatedText, ProfileFragment.this);
				}
			});
			
			if(viewsToHide != null)
				for (int i = 0; i < viewsToHide.size(); ++i) {
					viewsToHide.get(i).setVisibility(View.GONE);
				}
			gruopToAddView.addView(edit_text);
			gruopToAddView.addView(save);
			edit_text.requestFocus();
			// The condition and the else are fixed by the type checks above, so the SHOW_FORCED
			// toggle below is the path this branch takes.
			if(type != DateType){
				edit_text.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager inputMethodManager = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInputFromWindow( all_edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
						
					}
				},50L);
			}
			else{
				edit_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			
			edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						try{gruopToAddView.removeView(save);}catch(Exception e){}
						try{gruopToAddView.removeView(edit_text);}catch(Exception e){}
						if(viewsToHide != null){
							editMode = false;
							for (int i = 0; i < viewsToHide.size(); ++i) {
								viewsToHide.get(i).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			
			all_edit = edit_text;
			saveBut = save;
		}
	}
	
	/**
	 * Shows the own profile: user_id -1, the user is read from the local DB, and the other-user
	 * actions are hidden before loading.
	 */
	public void setProfileFromMenu(){
		user_id = -1;
		user_name_text = null;
		myUser = DB.getInstance(myActivity).getUser();
		me_send_message.setVisibility(View.GONE);
		friend_action.setVisibility(View.GONE);
		profiles_layout.setVisibility(View.GONE);
		profile_tp_but.setVisibility(View.GONE);
		profile_friends_but.setVisibility(View.GONE);
		getProfile();
	}
	/**
	 * Shows another user's profile. myUser and view visibility are left as they are before
	 * getProfile runs.
	 */
	public void setProfileFromMenu(int id, String name){
		user_id = id;
		user_name_text = name;
		getProfile();
	}
}

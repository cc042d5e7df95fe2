/*
 * Shows and edits the stored user's settings: push-notification choice, email, password and app
 * language, plus the installed version name. onCreateView loads the User from DB, fills the views
 * and attaches listeners. Push changes are sent directly, while email and password changes first
 * run FormValidator, whose validationComplete callback sends the request. Server replies come back
 * through onResponse, keyed by an integer method code, which stores the change and goes back when
 * there is no errors key. myUser and currentMode are shared by these callbacks, so changeEmail or
 * changePass must set currentMode before validation reports back.
 */
package com.evdelix.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.ProfileAPI;
import com.evdelix.api.RegisterAPI;
import com.evdelix.db.DB;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;
import com.evdelix.db.User;
import com.evdelix.ui.SelectLanguageAdapter;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends BaseNextToFragment implements CallBackInterface, IValidationCallback{

	private View view;
	
	private TextView push_status; 
	private RadioGroup push_options;
	private RadioButton option_on;
	private RadioButton option_off;
	private Button push_but;
	private TextView email_address;
	private Button email_but;
	private Button password_but;
	private EditText old_pass;
	private TextView version;
	@RegExp(value = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$", messageId = R.string.login_email_not_valid, order = 1)
	private EditText new_email;
	/**
	 * Accepts only letters and digits, at least eight of them, with at least one letter and one
	 * digit: abcd1234 passes, abcdefgh fails for lacking a digit and abc-1234 fails on the hyphen.
	 */
	@RegExp(value = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$", messageId = R.string.login_password_not_valid, order = 2)
	private EditText new_pass;
	private EditText new_pass_again;
	/**
	 * Loaded once in onCreateView; the radio listener and language selection change it in memory,
	 * and it reaches DB only where setUser is called.
	 */
	private User myUser;
	
	private Languages langs;
	private Spinner lang_spinner;
	/**
	 * Set from outside this class; when true at view creation the activation-email prompt is shown
	 * and the flag is cleared.
	 */
	public static boolean showEmailValidationPOP = false;
	private String MODE_EMAIL = "MODE_EMAIL";
	private String MODE_PASS = "MODE_PASS";
	/**
	 * Tells validationComplete which field's result to act on, since one validation pass checks
	 * both annotated fields.
	 */
	private String currentMode = MODE_EMAIL;
	
	@Override
	public void onResume() {
		super.onResume();
		if(NextToApplication.tracker != null){
			// Set screen name.
			NextToApplication.tracker.setScreenName("SETTINGS");
			// Send a screen view.
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	     //inflate view
	     view = inflater.inflate(R.layout.settings_fragment, null, false);
	     
	     //get needed informations
	     push_status = (TextView) view.findViewById(R.id.push_status);
	     push_options = (RadioGroup) view.findViewById(R.id.push_options);
	     option_on = (RadioButton) view.findViewById(R.id.option_on);
	     option_off = (RadioButton) view.findViewById(R.id.option_off);
	     push_but = (Button) view.findViewById(R.id.push_but);
	     email_address = (TextView) view.findViewById(R.id.email_address);
	     new_email = (EditText) view.findViewById(R.id.new_email);
	     email_but = (Button) view.findViewById(R.id.email_but);
	     new_pass = (EditText) view.findViewById(R.id.new_pass);
	     old_pass = (EditText) view.findViewById(R.id.old_pass);
	     new_pass_again = (EditText) view.findViewById(R.id.new_pass_again);
	     password_but = (Button) view.findViewById(R.id.password_but);
	     version = (TextView) view.findViewById(R.id.version);
	     
	  
	     //try to get the current user data
	     myUser = DB.getInstance(myActivity).getUser();
	     
	     // With no stored user the error is shown and the bare view is returned, leaving
	     // lang_spinner null and no listeners attached.
	     if(myUser == null){
	    	 myActivity.getMyActionBar().showErrors("There was a problem showing data, please close the app and try again.");
	     }else{
	    	 //set lang spinner
	    	lang_spinner = (Spinner) view.findViewById(R.id.lang_spinner);
	    	//set spinner listener
	 		lang_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	 		    @Override
	 		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	 		    		//case russian or english
	 		    		if(langs.items.get(position).value.equals("ru") || langs.items.get(position).value.equals("en")) {
	 		    			// The activity language changes first so that updateLanguageTexts
	 		    			// below reads strings in the new locale; the choice is then saved
	 		    			// locally and sent to the server, whose reply comes back to
	 		    			// onResponse.
	 		    			myActivity.changeLanguage(langs.items.get(position).value);
		 		    		myUser.app_language = langs.items.get(position).value;
		 		    		DB.getInstance(myActivity).setUser(myUser);
		 		    		RegisterAPI.getInstance(myActivity).updateUserAppLanguage(langs.items.get(position).value, SettingsFragment.this);
		 		    		updateLanguageTexts();
	 		    		  //all the other languages are not available yet
	 		    		} else{
	 		    			//update the language of the pop
	 		            	Configuration conf = getResources().getConfiguration();
	 	    	            conf.locale = new Locale(langs.items.get(position).value); 
	 	    	            DisplayMetrics metrics = new DisplayMetrics();
	 	    	            myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);    
	 	    	            new Resources(myActivity.getAssets(),metrics,conf);
	 	    				SweetAlertDialog sf = new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE)
		 		    		.setTitleText(myActivity.getResources().getString(R.string.coming_soon_pop_lg_title))
		 		    		.setContentText(myActivity.getResources().getString(R.string.coming_soon_pop_lg))
		 		    		.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
		 		    		.showCancelButton(false)
		 		    		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		 		                @Override
		 		                public void onClick(SweetAlertDialog sweetAlertDialog) {
		 		                    sweetAlertDialog.dismiss();
		 		                    
		 		                    //revert the language change to default
		 		                    
		 		                    Configuration conf = getResources().getConfiguration();
	 		 	    	            conf.locale = new Locale("en"); 
	 		 	    	            DisplayMetrics metrics = new DisplayMetrics();
	 		 	    	            myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);    
	 		 	    	            new Resources(myActivity.getAssets(),metrics,conf);
		 		                }
		 		            });
	 		    			sf.show();
	 		    			
	 		    		}
	 		    }
	 		    @Override
	 		    public void onNothingSelected(AdapterView<?> parent) {

	 		    }
	 		});
	    	
	     	//set Screen Name
	    	screenName = myActivity.getResources().getString(R.string.settings_screen_name);
			myActivity.getMyActionBar().setTitle(screenName);
			myActivity.getMyActionBar().hideActionBut();
			
			//set email address
			email_address.setText(myUser.email);
			
			//push notifications toggle
			if(myUser.push_notifications){
		    	   push_status.setText(myActivity.getString(R.string.settings_push_status) + " " + myActivity.getString(R.string.settings_push_on));
		    	   push_options.check(R.id.option_on);
		    	   myUser.push_notifications = true;
		    	   
		       }else{
		    	   push_status.setText(myActivity.getString(R.string.settings_push_status) + " " + myActivity.getString(R.string.settings_push_off));
		    	   push_options.check(R.id.option_off);
		    	   myUser.push_notifications = false;
		       }
			
			//manage toggle 
			push_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			    {
			        // Only updates myUser in memory; nothing is sent until push_but is pressed.
			        public void onCheckedChanged(RadioGroup group, int checkedId)
			        {
			        	if (checkedId == R.id.option_on){
			        		myUser.push_notifications = true;
			        	} else {
			        		myUser.push_notifications = false;
			        	}
			        }
			    });
			
			//manage push change
			push_but.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					changePush();
				}
			});
			
			
			//manage email 	
			email_but.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					changeEmail();
				}
			});
			
			// The keyboard send action on the email field starts the same flow as email_but; other
			// actions return false so the default handling still runs.
			new_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_SEND) {
			        	changeEmail();
			            handled = true;
			        }
			        return handled;
			    }        
			});
			
			//manage password
			password_but.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					changePass();
				}
			});
			
			// The same shortcut for the password form, attached only to the confirmation field.
			new_pass_again.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_SEND) {
			        	changePass();
			            handled = true;
			        }
			        return handled;
			    }        
			});
			
			if(showEmailValidationPOP == true){
				// Cleared before the dialog is built, so one setting of the flag yields one prompt
				// even if the view is created again.
				showEmailValidationPOP = false;
				SweetAlertDialog sf = new SweetAlertDialog(myActivity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
		    		.setTitleText(myActivity.getResources().getString(R.string.settings_email_validation_title))
		    		.setContentText(myActivity.getResources().getString(R.string.settings_email_validation_content))
		    		.setCancelText(myActivity.getResources().getString(R.string.dialog_no))
		    		.setConfirmText(myActivity.getResources().getString(R.string.dialog_yes))
		    		.showCancelButton(true)
		    		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                    sDialog.dismiss();
		                    // Progress is shown here and hidden again in onResponse or
		                    // onErrorResponse.
		                    myActivity.getMyActionBar().showProgress();
		                    RegisterAPI.getInstance(myActivity).sendActivationEmail(SettingsFragment.this);
		                }
		            })
		            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			                @Override
			                public void onClick(SweetAlertDialog sDialog) {
			                    sDialog.dismiss();
			                }
			            });
				sf.show();
	    	}
			// the languages to choose from
			initLanguages();
	       
			//set version info
			PackageInfo pInfo;
			try {
				// Reads versionName of this app's own package; on NameNotFoundException the
				// version view keeps its layout text.
				pInfo = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0);
				version.setText(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	     }
	     return view;
	}
	
	
	
	/**
	 * Re-reads every visible label from resources after the activity language has changed, because
	 * views that are already inflated keep their old text. It also re-checks the push radio from
	 * myUser, which fires the change listener with the same value. It then flags HomeFragment and
	 * asks the activity to refresh trips.
	 */
	protected void updateLanguageTexts() {
		//set Screen Name
    	screenName = myActivity.getResources().getString(R.string.settings_screen_name);
		myActivity.getMyActionBar().setTitle(screenName);
		
		//texts
		((TextView)view.findViewById(R.id.settings_change_push_title)).setText(myActivity.getResources().getString(R.string.settings_change_push_title));
		
		//push notifications toggle
		if(myUser.push_notifications){
	    	   push_status.setText(myActivity.getString(R.string.settings_push_status) + " " + myActivity.getString(R.string.settings_push_on));
	    	   push_options.check(R.id.option_on);
	    	   myUser.push_notifications = true;
	    	   
	       }else{
	    	   push_status.setText(myActivity.getString(R.string.settings_push_status) + " " + myActivity.getString(R.string.settings_push_off));
	    	   push_options.check(R.id.option_off);
	    	   myUser.push_notifications = false;
	       }
		
		option_on.setText(myActivity.getResources().getString(R.string.settings_push_on));
		option_off.setText(myActivity.getResources().getString(R.string.settings_push_off));
		push_but.setText(myActivity.getResources().getString(R.string.settings_save));
		
		((TextView)view.findViewById(R.id.settings_change_email_title)).setText(myActivity.getResources().getString(R.string.settings_change_email_title));
		
		new_email.setHint(R.string.settings_email_hint);
		email_but.setText(myActivity.getResources().getString(R.string.settings_save));
		
		((TextView)view.findViewById(R.id.settings_change_password)).setText(myActivity.getResources().getString(R.string.settings_change_password));
		old_pass.setHint(R.string.settings_password_old);
		new_pass.setHint(R.string.settings_password_hint);
		new_pass_again.setHint(R.string.settings_password_hint_again);
		password_but.setText(myActivity.getResources().getString(R.string.settings_save));
		
		((TextView)view.findViewById(R.id.settings_change_language)).setText(myActivity.getResources().getString(R.string.settings_change_language));
		((TextView)view.findViewById(R.id.settings_version_title)).setText(myActivity.getResources().getString(R.string.settings_version_title));
		
		//set the pending flag to reload news
		HomeFragment.reloadNews = true;	
		
		//reload trips
		myActivity.refreshTrips(1);
	}



	/**
	 * Builds the fixed language list and binds it to the spinner. The order matters: English sits
	 * at index 0 and Russian at index 1, and the selection below depends on those positions.
	 */
	private void initLanguages(){
	       langs = new Languages();
	       //inti lang
	       LangItem russianItem = new LangItem();
	       LangItem englishItem = new LangItem();
	       LangItem chineseItem = new LangItem();
	       LangItem deutchItem = new LangItem();
	       LangItem espanolItem = new LangItem();
	       LangItem frenchItem = new LangItem();
	       LangItem arabicItem = new LangItem();
	       
	       russianItem.name = "Русский";
	       russianItem.value = "ru";
	       
	       englishItem.name = "English";
	       englishItem.value = "en";
	       
	       chineseItem.name = "Chinese";
	       chineseItem.value = "zh";
	       
	       deutchItem.name = "Deutsch";
	       deutchItem.value = "de";
	       
	       espanolItem.name = "Espanol";
	       espanolItem.value = "es";
	       
	       frenchItem.name = "French";
	       frenchItem.value = "fr";
	       
	       arabicItem.name = "Arabic";
	       arabicItem.value = "ar";
	       
	       langs.items = new ArrayList<LangItem>();
	       langs.items.add(englishItem);
	       langs.items.add(russianItem);
	       langs.items.add(chineseItem);
	       langs.items.add(deutchItem);
	       langs.items.add(espanolItem);
	       langs.items.add(frenchItem);
	       langs.items.add(arabicItem);
	       
	       SelectLanguageAdapter langsAdapter = new SelectLanguageAdapter(myActivity, langs, false);
	       
	       //set lang spinner
	       lang_spinner.setAdapter(langsAdapter);
	       // Only ru selects index 1; null or any other stored value, such as de, falls back to
	       // index 0 (English).
	       if(myUser.app_language != null){
	    	   //case russian
	    	   if(myUser.app_language.equals("ru")){
	        		lang_spinner.setSelection(1);
	        		//default to english for all other
	        	}else{
	        		lang_spinner.setSelection(0);
	        	}
	       } else{
	    	   lang_spinner.setSelection(0);
	       }
	}
	
	
	/**
	 * Sends the in-memory push flag, which mirrors the radio choice; the reply arrives in
	 * onResponse.
	 */
	protected void changePush() {
		//hide errors
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
		
		ProfileAPI.getInstance(myActivity).updatePushNotifications(myUser.push_notifications, this);

	}



	/**
	 * The mode is set before validating because validationComplete, called back by FormValidator,
	 * uses it to pick the password branch.
	 */
	protected void changePass() {
		//hide errors
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		currentMode = MODE_PASS;
		FormValidator.validate(this, this);
	}

	/**
	 * Mirror of changePass for the email form.
	 */
	protected void changeEmail() {
		//hide errors
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		currentMode = MODE_EMAIL;
		FormValidator.validate(this, this);
	}
	
	/**
	 * Returns false for null or empty input; otherwise returns whether the whole text matches
	 * Android's EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/***********************************
	 * Call Back Interface 
	 */

	@Override
	public void onResponse(JSONObject response, int method, int data,String data1) {
		//hide progress
		myActivity.getMyActionBar().hideProgress();
		
		//email (7) or password (4) update
		if(method == 7 || method == 4){
			// JSONObject.get throws JSONException when the key is missing, so a reply without
			// errors lands in the catch block below, which is the success path.
			try {
				if(response.get("errors") != null){
					try{
						// Only a reply whose full text equals this exact JSON marks a wrong old
						// password; any other error content, including the same content with extra
						// fields, is shown as a general error.
						if(response.toString().equals("{\"errors\":[{\"param\":\"old_password\",\"message\":\"wrong\"}]}")){
							old_pass.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
							old_pass.setError(myActivity.getResources().getString(R.string.settings_password_old_error));
							return;
						}else{
							myActivity.getMyActionBar().showErrors(response.getString("errors"));
						}
						
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			} catch (Exception e) {
				//get and store in DB the token that we recived
				try {
					// The token from the reply replaces the stored one for both changes; if
					// UserToken is missing the DB is left as it is, but the screen still goes
					// back.
					String myToken = response.getString("UserToken");
					DB.getInstance(myActivity).setToken(myToken);
					
					//if this is email change then we need to chage the email in the DB
					if(method == 7){
						// The email comes from the input field's text when the reply arrives, not
						// from the value that was sent.
						User user = DB.getInstance(myActivity).getUser();
						user.email = new_email.getText().toString();
						DB.getInstance(myActivity).setUser(user);
					}
					
					//hide keyboard
					myActivity.hideSoftKeyboard();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				
				//return to profile
				myActivity.onBackPressed();
			}
		} else if (method == 10){
			// Same missing-key rule: with no errors key, myUser, which carries the radio choice
			// and app language, is saved to DB and the screen goes back.
			try {
				if(response.get("errors") != null){
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			} catch (Exception e) {
				//set user data in the DB
				DB.getInstance(myActivity).setUser(myUser);
				//if no errors go back to profile
				myActivity.onBackPressed();
			}
		} else if (method == 70){
			// Success here only goes back; nothing is stored.
			try {
				if(response.get("errors") != null){
					myActivity.getMyActionBar().showErrors(response.toString());
				}
			} catch (Exception e) {
				//if no errors go back to profile
				myActivity.onBackPressed();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		// Switches to the UI thread before touching the action bar; every failed request gets the
		// same internet error, whatever its method code.
		myActivity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 myActivity.getMyActionBar().hideProgress();
		    	 //internet error
		    	 myActivity.getMyActionBar().showInternetERROR();
		     }
		});
	}

	/***********************************
	 * Validation Interface 
	 */
	
	@Override
	public void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations) {

		// On failure only the field that matches currentMode is checked; a failure on the other
		// form's field is ignored and the request below still goes out. Example: in MODE_PASS with
		// an invalid new_email but a valid new_pass, the password update is sent.
		if(!result){
			if(currentMode.equals(MODE_EMAIL)){
				for(int i = 0; i < failedValidations.size(); i++){
					if(failedValidations.get(i).view.equals(new_email)){
						new_email.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
						new_email.setError(failedValidations.get(i).message);
						return ;
					}
				}
			} else if(currentMode.equals(MODE_PASS)){
				for(int i = 0; i < failedValidations.size(); i++){
					if(failedValidations.get(i).view.equals(new_pass)){
						new_pass.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
						new_pass.setError(failedValidations.get(i).message);
						return ;
					}
				}
			}
		}
		//the field of the current mode is valid, send the change
		if(currentMode.equals(MODE_EMAIL)){
			myActivity.getMyActionBar().showProgress();
			ProfileAPI.getInstance(myActivity).updateEmail(new_email.getText().toString(), this);
		} else if(currentMode.equals(MODE_PASS)){
			// The match check runs only after new_pass passes its pattern; old_pass gets no local
			// check and is left to the server, whose wrong-password reply is handled in
			// onResponse.
			if(new_pass_again.getText().toString().equals(new_pass.getText().toString())){
				myActivity.getMyActionBar().showProgress();
				RegisterAPI.getInstance(myActivity).updatePassword(old_pass.getText().toString(),new_pass_again.getText().toString(), this);
			} else{
				new_pass_again.setError(myActivity.getResources().getString(R.string.login_re_password_match));
			}
		}
	}
}

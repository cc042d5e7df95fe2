/*
 * Runs the screen shown before a session as a small state machine. changeState chooses which
 * inputs and buttons are visible, and submit validates the matching annotated form object before
 * it calls LoginAPI or RegisterAPI. Every server answer comes back through onResponse, which
 * branches on the request code; a registration first checks the address (87), and only a free
 * address leads on to register. The Facebook path runs socialSignIn, then
 * onSocialNetworkManagerInitialized, then requestPerson, and tries a social connect (52). When no
 * account exists, socialPerson and socialEmail carry the person through the email check, the
 * password popup and the registration, and every successful path ends in signedIn.
 */
package com.evdelix.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.linkedin.LinkedInSocialNetwork;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.LoginAPI;
import com.evdelix.api.RegisterAPI;
import com.evdelix.db.DB;
import com.evdelix.db.EmailExistRegistar;
import com.evdelix.db.UserLogin;
import com.evdelix.db.UserRegister;
import com.evdelix.ui.DatePickerEditText;
import com.google.gson.Gson;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The screen before a session: the welcome slides, then log in, register or forgot password, and
 * the Facebook sign-in. Each state shows its part of one form. A stored token hands over to
 * MainActivity.startSession.
 */
public class LoginFragment extends BaseNextToFragment implements CallBackInterface,
		SocialNetworkManager.OnInitializationCompleteListener {

	/**
	 * The state names are held in currentLoginState and compared with equals in changeState and
	 * submit, so the values only need to differ from one another.
	 */
	public static final String STATE_WELCOME = "STATE_WELCOME";
	public static final String STATE_LOGIN = "STATE_LOGIN";
	public static final String STATE_REGISTER = "STATE_REGISTER";
	public static final String STATE_FORGOT_PASSWORD = "STATE_FORGOT_PASSWORD";
	/** The app's password rule (as in SettingsFragment): 8 or more letters and digits, at least one of each. */
	public static final String PASSWORD = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$";
	/**
	 * The form annotations and the social email popup both use this pattern; String.matches must
	 * match the whole trimmed text.
	 */
	static final String EMAIL = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
	/**
	 * The images and texts are indexed together by pager position, so both arrays need the same
	 * length, and SLIDE_IMAGES.length sets both the page count and the dot count.
	 */
	private static final int[] SLIDE_IMAGES = {R.drawable.welcome_image_1, R.drawable.welcome_image_2,
			R.drawable.welcome_image_3, R.drawable.welcome_image_4, R.drawable.welcome_image_5};
	private static final int[] SLIDE_TEXTS = {R.string.welcome_tour_text1, R.string.welcome_tour_text2,
			R.string.welcome_tour_text3, R.string.welcome_tour_text4, R.string.welcome_tour_text5};

	/**
	 * Other code can read this field because it is public, but within this class only changeState
	 * writes it.
	 */
	public String currentLoginState = STATE_WELCOME;

	private View welcome, form, message, reset_pass_but, genter_layout;
	private EditText email_input, password_input, password_input_again, fname_input, lname_input;
	private DatePickerEditText birthdate_input;
	private RadioGroup gender_input;
	private TextView title, login_but, login_but_facebook;
	private LinearLayout dots;
	/**
	 * Each form object holds the views its annotations check, and onCreateView assigns them.
	 * Through subclassing, LoginForm checks email and password, and RegisterForm adds the names,
	 * the birthdate and the password pattern.
	 */
	private final ResetForm resetForm = new ResetForm();
	private final LoginForm loginForm = new LoginForm();
	private final RegisterForm registerForm = new RegisterForm();

	private SocialNetworkManager mSocialNetworkManager;
	/** The Facebook person of a social sign-in under way, and the email its account gets. */
	private SocialPerson socialPerson;
	private String socialEmail;

	/** The fields checked in the forgot password state. */
	static class ResetForm {
		/**
		 * The order values run as one sequence across the three classes: 1 and 2 for
		 * RegisterForm's names, 3 to 5 here and in LoginForm, then 6 and 7.
		 */
		@NotEmpty(messageId = R.string.login_email_empty, order = 3)
		@RegExp(value = EMAIL, messageId = R.string.login_email_not_valid, order = 4)
		View email;
	}

	static class LoginForm extends ResetForm {
		@NotEmpty(messageId = R.string.login_password_empty, order = 5)
		View password;
	}

	static class RegisterForm extends LoginForm {
		@NotEmpty(messageId = R.string.login_fname_min, order = 1)
		View fname;
		@NotEmpty(messageId = R.string.login_lname_empty, order = 2)
		View lname;
		/**
		 * newPassword and password point at the same field. In the register state that field must
		 * therefore be non-empty and also match PASSWORD, while logging in only requires it to be
		 * non-empty.
		 */
		@RegExp(value = PASSWORD, messageId = R.string.login_password_not_valid, order = 6)
		View newPassword;
		@NotEmpty(messageId = R.string.login_birthdate_empty, order = 7)
		View birthdate;
	}

	/** A welcome slide: WelcomeSlideFragment filled with the image and text of its position. */
	public static class Slide extends WelcomeSlideFragment {
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The position comes from the Bundle that initSlides builds, and slide_image,
			// slide_text and logo are inherited. The logo shows only on slide 0; elsewhere it is
			// INVISIBLE rather than GONE, so the layout keeps its space.
			int position = getArguments().getInt("position");
			slide_image.setImageResource(SLIDE_IMAGES[position]);
			slide_text.setText(SLIDE_TEXTS[position]);
			logo.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_activity, null, false);
		welcome = view.findViewById(R.id.mini_tour);
		form = view.findViewById(R.id.enter_layout);
		title = (TextView) view.findViewById(R.id.title);
		message = view.findViewById(R.id.message);
		fname_input = (EditText) view.findViewById(R.id.fname_input);
		lname_input = (EditText) view.findViewById(R.id.lname_input);
		email_input = (EditText) view.findViewById(R.id.email_input);
		password_input = (EditText) view.findViewById(R.id.password_input);
		password_input_again = (EditText) view.findViewById(R.id.password_input_again);
		birthdate_input = (DatePickerEditText) view.findViewById(R.id.birthdate_input);
		birthdate_input.setHint(getString(R.string.login_bd));
		genter_layout = view.findViewById(R.id.genter_layout);
		gender_input = (RadioGroup) view.findViewById(R.id.gender_input);
		login_but = (TextView) view.findViewById(R.id.login_but);
		reset_pass_but = view.findViewById(R.id.reset_pass_but);
		login_but_facebook = (TextView) view.findViewById(R.id.login_but_facebook);
		dots = (LinearLayout) view.findViewById(R.id.dots);
		((TextView) view.findViewById(R.id.welcome_terms)).setText(getString(R.string.welcome_terms) + " "
				+ getString(R.string.welcome_terms_name));

		// One email field serves all three forms, and one password field serves both password and
		// newPassword, so the forms differ only in the annotations they apply to the same views.
		resetForm.email = loginForm.email = registerForm.email = email_input;
		loginForm.password = registerForm.password = registerForm.newPassword = password_input;
		registerForm.fname = fname_input;
		registerForm.lname = lname_input;
		registerForm.birthdate = birthdate_input;

		// initSlides adds views to dots, so this call must come after dots is found above.
		initSlides((ViewPager) view.findViewById(R.id.pager));

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked(v.getId());
			}
		};
		// All five buttons share one listener, which dispatches on the view id in clicked.
		for (int id : new int[] {R.id.signin_but, R.id.signup_but, R.id.login_but, R.id.reset_pass_but,
				R.id.login_but_facebook})
			view.findViewById(id).setOnClickListener(click);

		// The welcome slides show until the first log in; later the log in form opens directly.
		changeState(DB.getInstance(myActivity).getFirstTimeLogin() ? STATE_WELCOME : STATE_LOGIN);
		return view;
	}

	/**
	 * The FragmentStatePagerAdapter on the child fragment manager creates each page on demand as a
	 * Slide that carries its index. One 16 by 16 pixel dot per slide is added with 6 pixel side
	 * margins, and the page listener keeps the lit dot in step with the page, starting at 0.
	 */
	private void initSlides(ViewPager pager) {
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Slide slide = new Slide();
				Bundle args = new Bundle();
				args.putInt("position", position);
				slide.setArguments(args);
				return slide;
			}

			@Override
			public int getCount() {
				return SLIDE_IMAGES.length;
			}
		});
		for (int i = 0; i < SLIDE_IMAGES.length; i++) {
			View dot = new View(myActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.setMargins(6, 0, 6, 0);
			dots.addView(dot, lp);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
	}

	/**
	 * The dot at position is painted opaque white and the others white with 0x66 alpha; with 5
	 * slides, position 2 lights only the third dot.
	 */
	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++)
			dots.getChildAt(i).setBackgroundColor(i == position ? 0xffffffff : 0x66ffffff);
	}

	private void clicked(int id) {
		switch (id) {
		case R.id.signin_but: changeState(STATE_LOGIN); break;
		case R.id.signup_but: changeState(STATE_REGISTER); break;
		case R.id.reset_pass_but: changeState(STATE_FORGOT_PASSWORD); break;
		case R.id.login_but_facebook: socialSignIn(); break;
		case R.id.login_but: submit(); break;
		}
	}

	/**
	 * This public wrapper lets callers return to the slides while changeState itself stays
	 * private.
	 */
	public void changeStateToWelcome() {
		changeState(STATE_WELCOME);
	}

	/** Shows the part of the form the state needs; the welcome state shows the slides instead. */
	private void changeState(String state) {
		// Old errors and the keyboard are cleared first so nothing from the previous state
		// lingers. For example, STATE_FORGOT_PASSWORD leaves only the email field, hides the
		// password, reset link and Facebook button, titles the form login_fpass_title and labels
		// the button login_reset_pass_text.
		currentLoginState = state;
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.hideSoftKeyboard();
		boolean register = state.equals(STATE_REGISTER), login = state.equals(STATE_LOGIN);
		welcome.setVisibility(state.equals(STATE_WELCOME) ? View.VISIBLE : View.GONE);
		form.setVisibility(state.equals(STATE_WELCOME) ? View.GONE : View.VISIBLE);
		int registerOnly = register ? View.VISIBLE : View.GONE;
		for (View v : new View[] {fname_input, lname_input, password_input_again, birthdate_input, genter_layout, message})
			v.setVisibility(registerOnly);
		password_input.setVisibility(register || login ? View.VISIBLE : View.GONE);
		reset_pass_but.setVisibility(login ? View.VISIBLE : View.GONE);
		login_but_facebook.setVisibility(register || login ? View.VISIBLE : View.GONE);
		login_but_facebook.setText(register ? R.string.register_social_text : R.string.login_but_facebook_text);
		int text = register ? R.string.register_but_text : login ? R.string.login_but_text : R.string.login_reset_pass_text;
		title.setText(state.equals(STATE_FORGOT_PASSWORD) ? R.string.login_fpass_title : text);
		login_but.setText(text);
	}

	/** The form's button: log in (code 1), register (after UserEmailExists, 87) or reset (24). */
	private void submit() {
		// The email is trimmed once for all three states, while the password is sent exactly as
		// typed. A failed validation shows its popup through errors and sends nothing.
		SimpleErrorPopupCallback errors = new SimpleErrorPopupCallback(myActivity);
		String email = email_input.getText().toString().trim();
		if (currentLoginState.equals(STATE_LOGIN)) {
			if (FormValidator.validate(loginForm, errors)) {
				UserLogin user = new UserLogin();
				user.email = email;
				user.password = password_input.getText().toString();
				send();
				LoginAPI.getInstance(myActivity).login(user, this);
			}
		} else if (currentLoginState.equals(STATE_REGISTER)) {
			if (FormValidator.validate(registerForm, errors)) {
				// The repeated password is compared here, only after the annotations pass, because
				// no annotation covers password_input_again.
				if (!password_input.getText().toString().equals(password_input_again.getText().toString())) {
					password_input_again.setError(getString(R.string.login_pw_confirm_error));
					return;
				}
				// A null socialPerson marks this as an email registration, which both the 87
				// branch of onResponse and register test for.
				socialPerson = null;
				checkEmail(email);
			}
		} else if (FormValidator.validate(resetForm, errors)) {
			send();
			LoginAPI.getInstance(myActivity).resetPassword(email, this);
		}
	}

	/**
	 * Every request goes through send first, so the keyboard and old errors are gone and the
	 * progress shows; onResponse and onErrorResponse hide the progress again.
	 */
	private void send() {
		myActivity.hideSoftKeyboard();
		myActivity.getMyActionBar().hideErrorsNoAnimation();
		myActivity.getMyActionBar().showProgress();
	}

	/** An address already taken is told at once; a free one goes on to the registration. */
	private void checkEmail(String email) {
		// register reads socialEmail rather than the field, so a social registration uses the
		// address from the popup or from Facebook.
		socialEmail = email;
		send();
		LoginAPI.getInstance(myActivity).isEmailExist(email, this);
	}

	/** Registration by email (code 3), or by Facebook with the chain RegisterAPI runs (333, 48, 8). */
	private void register(String password) {
		UserRegister user = new UserRegister();
		// The user agent, language and time zone are taken from the device defaults.
		user.ua = System.getProperty("http.agent");
		user.app_language = Locale.getDefault().getLanguage();
		user.timezone = TimeZone.getDefault().getID();
		user.email = socialEmail;
		user.password = password;
		send();
		if (socialPerson == null) {
			user.fname = fname_input.getText().toString().trim();
			user.lname = lname_input.getText().toString().trim();
			user.birthdate = birthdate_input.getServerDATE();
			user.gender = gender_input.getCheckedRadioButtonId() == R.id.option_female ? "female" : "male";
			RegisterAPI.getInstance(myActivity).register(user, RegisterAPI.TYPE_REGISTER_EMAIL, this);
		} else {
			// The Facebook name splits at its first space, so "Ann Marie Lee" gives fname Ann and
			// lname "Marie Lee". A single word gives an empty lname, and a null name gives two
			// empty strings.
			String name = socialPerson.name == null ? "" : socialPerson.name.trim();
			user.fname = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
			user.lname = name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "";
			user.socialNework = "Facebook";
			user.scProfileId = socialPerson.id;
			user.socialProfileUrl = socialPerson.profileURL;
			user.remoteImage = socialPerson.avatarURL;
			RegisterAPI.getInstance(myActivity).register(user, RegisterAPI.TYPE_REGISTER_FACEBOOK, this);
		}
	}

	/** The token is stored (for a user the connect brings): MainActivity opens the session. */
	private void signedIn(String token) {
		// Setting the first-time flag to false is what makes onCreateView open the log in form
		// instead of the slides from then on.
		DB.getInstance(myActivity).setToken(token);
		DB.getInstance(myActivity).setUser(null);
		DB.getInstance(myActivity).setFirstTimeLogin(false);
		myActivity.startSession();
	}

	/**
	 * Facebook through the social network manager MainActivity's screens share (tag
	 * "MainActivity.SOCIAL_NETWORK_TAG", as HomeFragment finds it), then the person's account.
	 */
	private void socialSignIn() {
		// A manager already added under this tag is reused and its ready callback is called
		// directly. Otherwise a new one is built, asking Facebook for the email and user_friends
		// permissions, and is added under the tag so the library can call
		// onSocialNetworkManagerInitialized once it is ready.
		mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag("MainActivity.SOCIAL_NETWORK_TAG");
		if (mSocialNetworkManager != null) {
			onSocialNetworkManagerInitialized();
			return;
		}
		ArrayList<String> fbScope = new ArrayList<String>();
		fbScope.add("email");
		fbScope.add("user_friends");
		mSocialNetworkManager = new SocialNetworkManager();
		mSocialNetworkManager.addSocialNetwork(new FacebookSocialNetwork(this, fbScope));
		mSocialNetworkManager.addSocialNetwork(new LinkedInSocialNetwork(this, "YOUR_LINKEDIN_CONSUMER_KEY",
				"YOUR_LINKEDIN_CONSUMER_SECRET", "r_network+rw_nus"));
		mSocialNetworkManager.setOnInitializationCompleteListener(this);
		getFragmentManager().beginTransaction().add(mSocialNetworkManager, "MainActivity.SOCIAL_NETWORK_TAG").commit();
	}

	@Override
	public void onSocialNetworkManagerInitialized() {
		// An already connected Facebook session skips the login dialog. Both paths end in
		// requestPerson, and any failure goes to onError.
		final SocialNetwork facebook = mSocialNetworkManager.getSocialNetwork(FacebookSocialNetwork.ID);
		if (facebook.isConnected()) {
			requestPerson(facebook);
			return;
		}
		facebook.requestLogin(new OnLoginCompleteListener() {
			@Override
			public void onLoginSuccess(int socialNetworkID) {
				requestPerson(facebook);
			}

			@Override
			public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
				LoginFragment.this.onError(socialNetworkID, requestID, errorMessage, data);
			}
		});
	}

	/** A failed social sign-in: the network's message on the error bar. */
	public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
		myActivity.getMyActionBar().hideProgress();
		myActivity.getMyActionBar().showErrors(errorMessage);
	}

	/** Signs in with the Facebook account (code 52); without one, registration follows. */
	private void requestPerson(SocialNetwork facebook) {
		facebook.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
			@Override
			public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson person) {
				// The person is kept so that onResponse can recognise the social flow by a
				// non-null socialPerson and reuse its email, name and ids.
				socialPerson = person;
				send();
				LoginAPI.getInstance(myActivity).connectWithSocialAccount("Facebook", person.email, person.id, LoginFragment.this);
			}

			@Override
			public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
				LoginFragment.this.onError(socialNetworkID, requestID, errorMessage, data);
			}
		});
	}

	/** Asks for an email when Facebook gave none (social_email_popup). */
	private void askSocialEmail() {
		// The address must match EMAIL in full. A bad one leaves the popup open with an error, and
		// a good one closes it and goes through the same availability check (87) as the form.
		final Dialog popup = popup(R.layout.social_email_popup);
		final EditText email = (EditText) popup.findViewById(R.id.m_email);
		popup.findViewById(R.id.email_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = email.getText().toString().trim();
				if (!value.matches(EMAIL)) {
					email.setError(getString(R.string.login_email_not_valid));
					return;
				}
				popup.dismiss();
				checkEmail(value);
			}
		});
		popup.show();
	}

	/** The password of the account a Facebook sign-in makes (social_password_popup). */
	private void askSocialPassword() {
		// socialPerson is read here for its name, and onResponse only reaches this method in the
		// 87 branch when it is set.
		final Dialog popup = popup(R.layout.social_password_popup);
		((TextView) popup.findViewById(R.id.myuser_name)).setText(getString(R.string.login_social_user) + " "
				+ socialPerson.name);
		final EditText password = (EditText) popup.findViewById(R.id.m_password_input);
		final EditText again = (EditText) popup.findViewById(R.id.m_password_input_again);
		popup.findViewById(R.id.password_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password must fit PASSWORD and equal its repeat; only then does register run
				// with it, using the socialEmail stored by the check before.
				String value = password.getText().toString();
				if (!value.matches(PASSWORD)) {
					password.setError(getString(R.string.login_password_not_valid));
				} else if (!value.equals(again.getText().toString())) {
					again.setError(getString(R.string.login_pw_confirm_error));
				} else {
					popup.dismiss();
					register(value);
				}
			}
		});
		popup.show();
	}

	/**
	 * Builds a full-screen translucent dialog from the layout. Every layout passed in needs a
	 * close_but, which only dismisses the dialog.
	 */
	private Dialog popup(int layout) {
		final Dialog popup = new Dialog(myActivity, android.R.style.Theme_Translucent_NoTitleBar);
		popup.setContentView(layout);
		popup.findViewById(R.id.close_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	@Override
	public void onResponse(JSONObject response, int method, int data, String data1) {
		// Progress is hidden first for every answer, and a null answer or one with an errors key
		// counts as failed. The order of the branches matters: 8 is handled whatever the answer,
		// and the 52 profile case is tested before the general failure branch, so a missing
		// account leads to registration instead of an error bar.
		myActivity.getMyActionBar().hideProgress();
		try {
			boolean failed = response == null || response.has("errors");
			if (method == 8) {
				// The end of the Facebook registration: RegisterAPI has stored the token, whatever
				// became of the picture.
				signedIn(DB.getInstance(myActivity).getToken());
			} else if (method == 52 && failed && response.toString().contains("\"profile\"")) {
				// No account has this Facebook profile: one is made, with an email and a password.
				if (socialPerson.email == null || socialPerson.email.equals(""))
					askSocialEmail();
				else
					checkEmail(socialPerson.email);
			} else if (failed) {
				myActivity.getMyActionBar().showErrors(method == 24 ? getString(R.string.login_reset_pass_error)
						: response.getString("errors"));
			} else if (method == 87) {
				// The 87 answer is parsed with Gson into EmailExistRegistar. A taken address shows
				// an email error in the error bar's JSON list form; a free one opens the password
				// popup for a social sign-up, or goes straight to register with the form's
				// password.
				if (new Gson().fromJson(response.toString(), EmailExistRegistar.class).exists)
					myActivity.getMyActionBar().showErrors("[{\"param\":\"email\",\"message\":\"taken\"}]");
				else if (socialPerson != null)
					askSocialPassword();
				else
					register(password_input.getText().toString());
			} else if (method == 24) {
				// A sent reset returns the screen to the log in form and confirms with a success
				// dialog.
				changeState(STATE_LOGIN);
				new SweetAlertDialog(myActivity, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.login_fpass_title))
						.setContentText(getString(R.string.login_fpass_content)).setConfirmText(getString(R.string.dialog_ok))
						.show();
			} else if (method == 1 || method == 3 || method == 52) {
				// Only a social sign-in (52) records Facebook as the network before signedIn runs.
				if (method == 52)
					DB.getInstance(myActivity).setSocialNetwork("Facebook");
				signedIn(response.getString("UserToken"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		// Any other failed request, or a failed Facebook registration with no stored token, shows
		// the generic connection error.
		myActivity.getMyActionBar().hideProgress();
		// The Facebook registration has its token once the account exists; only the picture failed.
		if (method == 8 && !DB.getInstance(myActivity).getToken().equals(""))
			signedIn(DB.getInstance(myActivity).getToken());
		else
			myActivity.getMyActionBar().showInternetERROR();
	}
}

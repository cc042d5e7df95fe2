package com.evdelix.api;

import static com.evdelix.api.Api.call;
import static com.evdelix.api.Api.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.evdelix.db.DB;
import com.evdelix.db.EmailExistRegistar;
import com.evdelix.db.User;
import com.evdelix.db.UserLogin;
import com.evdelix.db.UserRegister;
import com.evdelix.utils.JsonUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Sign-up, sign-in, session and profile through LoginAPI, RegisterAPI and ProfileAPI, as the login, profile and settings screens call them. */
@RunWith(RobolectricTestRunner.class)
public class AccountAPITest {

    /**
     * The Robolectric application; the api objects are rebuilt from it for each test in start().
     */
    private final Context c = Api.context();
    private LoginAPI login;
    private ProfileAPI profile;

    @Before
    public void start() {
        Api.start();
        login = new LoginAPI(c);
        profile = new ProfileAPI(c);
    }

    @After
    public void stop() {
        Api.stop();
    }

    private static UserLogin credentials(String email, String password) {
        UserLogin u = new UserLogin();
        u.email = email;
        u.password = password;
        return u;
    }

    @Test
    public void registersThenLogsIn() throws Exception {
        // An address nobody has registered reports exists false under code 87.
        assertFalse(new Gson().fromJson(call(cb -> login.isEmailExist("noa@example.com", cb)).ok(87).toString(),
                EmailExistRegistar.class).exists);
        final UserRegister u = new UserRegister();
        u.fname = "Noa";
        u.lname = "Levi";
        u.email = "noa@example.com";
        u.password = "secret1";
        // Registration answers with a non-empty UserToken under code 3.
        assertFalse(call(cb -> new RegisterAPI(c).register(u, RegisterAPI.TYPE_REGISTER_EMAIL, cb)).ok(3).getString("UserToken").isEmpty());

        // Stores the login token so the following connect is sent as Noa.
        DB.getInstance(c).setToken(call(cb -> login.login(credentials("noa@example.com", "secret1"), cb)).ok(1).getString("UserToken"));
        Api.Answer connect = call(cb -> login.connect(true, cb));
        User me = JsonUtils.jsonToUser(connect.ok(2).toString());
        // For connect(true) the callback's data value is Request.Method.POST.
        assertEquals(Request.Method.POST, connect.data);
        assertEquals("Noa", me.fname);
        assertEquals("noa@example.com", me.email);
    }

    @Test
    public void refusesAWrongPasswordAndATakenEmail() throws Exception {
        signUp("Noa");
        // A wrong password is not a Volley error; it comes back as a normal answer with an errors
        // list whose first entry is email/wrong.
        assertEquals("email/wrong", call(cb -> login.login(credentials("noa@example.com", "nope"), cb)).error(1));
        assertTrue(new Gson().fromJson(call(cb -> login.isEmailExist("noa@example.com", cb)).ok(87).toString(),
                EmailExistRegistar.class).exists);
        final UserRegister again = new UserRegister();
        again.fname = "Other";
        again.lname = "Noa";
        again.email = "noa@example.com";
        again.password = "secret2";
        // A second sign-up with the same email is refused with email/taken under code 3.
        assertEquals("email/taken", call(cb -> new RegisterAPI(c).register(again, RegisterAPI.TYPE_REGISTER_EMAIL, cb)).error(3));
    }

    @Test
    public void readsAndUpdatesTheProfile() throws Exception {
        Api.Person noa = signUp("Noa");
        call(cb -> profile.updateProfile("description", "Slow traveller", cb)).ok(10);
        call(cb -> profile.updateProfile("languages", "[English,French]", cb)).ok(10);
        // An unknown language is refused with languages/invalid under code 10.
        assertEquals("languages/invalid", call(cb -> profile.updateProfile("languages", "[Klingon]", cb)).error(10));
        final File png = Api.png();
        // The uploaded image's remote URL is kept to compare with the profile read afterwards.
        String image = JsonUtils.JsonToImageReturn(call(cb -> profile.updateImage(png, cb)).ok(8).toString()).image.remote;

        User me = JsonUtils.jsonToUser(call(cb -> profile.getProfile(noa.id, cb)).ok(6).toString());
        assertEquals("Slow traveller", me.description);
        assertEquals(Arrays.asList("English", "French"), me.languages);
        assertEquals(image, me.image.remote);
        assertTrue(image.startsWith(Api.backend.baseUrl()));
    }

    @Test
    public void changesThePasswordWithTheOldOneOnly() throws Exception {
        Api.Person noa = signUp("Noa");
        final RegisterAPI register = new RegisterAPI(c);
        // SettingsFragment shows its inline error only for exactly this body.
        assertEquals("{\"errors\":[{\"param\":\"old_password\",\"message\":\"wrong\"}]}",
                call(cb -> register.updatePassword("nope", "secret2", cb)).response(4).toString());
        // The right old password gives a new token under code 4.
        String token = call(cb -> register.updatePassword("secret1", "secret2", cb)).ok(4).getString("UserToken");

        // After the change the old token, still stored, is refused, and so is an empty one; only
        // the new token reads the profile again.
        assertEquals("_UserToken/invalid", call(cb -> profile.getProfile(noa.id, cb)).error(6));
        DB.getInstance(c).setToken("");
        assertEquals("_UserToken/invalid", call(cb -> profile.getProfile(noa.id, cb)).error(6));
        DB.getInstance(c).setToken(token);
        call(cb -> profile.getProfile(noa.id, cb)).ok(6);
        // The new password now signs in.
        call(cb -> login.login(credentials("noa@example.com", "secret2"), cb)).ok(1);
    }
}

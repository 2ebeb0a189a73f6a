/*
 * Drives RegisterActivity's sign-up, login, Facebook and Google sign-in, and the survey that
 * follows them, under Robolectric. Results are checked through toasts, survey fragments found by
 * tag, SettingHelper's logged-in flag and the test server's me endpoint. Each test builds a fresh
 * activity with startRegister and fills its four fields before it presses a button. The main
 * screen counts as started when the next started intent names MainActivity and the register
 * activity is finishing. Facebook and Google results are fed back through receiveResult, using
 * intents shaped like those that their sign-in activities return.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.OpeningActivity.RegisterActivity;
import com.torrono.ipictorialmusic.model.SettingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OpeningFlowTest extends AppTestCase {

    private RegisterActivity activity;

    /**
     * setup takes the activity through its start-up lifecycle, so its views can be found at once.
     */
    private RegisterActivity startRegister() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        return activity;
    }

    /**
     * Empty strings are allowed, and the login tests leave email and phone empty.
     */
    private void fill(String username, String password, String email, String phone) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
    }

    /**
     * Survey pages are fragments added under the tags page_one, page_two, page_three and page_end.
     */
    private boolean shows(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private void assertMainStarted() {
        // getNextStartedActivity consumes the intent, so a later call sees only later starts. It
        // returns null when nothing was started, which makes this check fail.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerByEmailOpensTheSurveyAndKeepsTheLogin() throws Exception {
        startRegister();
        fill("newbie", "secret1", "newbie@example.com", "5550100");
        activity.findViewById(R.id.register_button).performClick();

        // Sign-up ends on the first survey page and not on the main screen.
        waitUntil(() -> shows("page_one"));
        assertEquals("Successfully Signed up", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingHelper.getInstance().getIsLoggedIn());
        // The request runs with the new user's saved login, so me answers with the new name.
        assertEquals("newbie", call("GET", "me", null).get("username").getAsString());
    }

    @Test
    public void aSignUpAnsweredWhileTheAppIsInTheBackgroundStillOpensTheSurvey() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
        fill("newbie", "secret1", "newbie@example.com", "5550100");
        // The activity is paused and stopped before the click, so the sign-up answer arrives while
        // it is in the background.
        controller.pause().stop();
        activity.findViewById(R.id.register_button).performClick();
        waitUntil(() -> shows("page_one"));
        // After resuming, the survey's continue button is in the view, so the page added in the
        // background was kept.
        controller.start().resume();
        assertNotNull(activity.findViewById(R.id.continue_button));
    }

    @Test
    public void registerChecksStopInOrderBeforeAnyRequest() throws Exception {
        startRegister();
        // Each row breaks one rule, in order: a username under 4 characters, a password under 6, a
        // bad email format, then a phone under 6. The fields before the broken one are valid, so
        // the first failing check is the one shown.
        String[][] cases = {
                {"abc", "secret", "x@example.com", "555010", "Username is too short!"},
                {"abcd", "12345", "x@example.com", "555010", "Password is too short!"},
                {"abcd", "123456", "not-an-email", "555010", "Email is not valid!"},
                {"abcd", "123456", "x@example.com", "55501", "Phone is too short!"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            activity.findViewById(R.id.register_button).performClick();
            // The toast is read with no wait, so each check runs synchronously on the click.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertFalse(SettingHelper.getInstance().getIsLoggedIn());
        // no request reached the server: the name is still free
        assertTrue(call("POST", "register", "{\"username\":\"abcd\",\"email\":\"x@example.com\",\"password\":\"123456\"}").has("access_token"));
    }

    @Test
    public void registerWithATakenNameShowsTheServersMessage() throws Exception {
        // The name is registered on the server first, so the app's request meets a name that is
        // already taken.
        call("POST", "register", "{\"username\":\"taken\",\"email\":\"t@example.com\",\"password\":\"secret1\"}");
        startRegister();
        fill("taken", "secret1", "other@example.com", "5550100");
        activity.findViewById(R.id.register_button).performClick();

        waitForToast("Username already taken");
        // A refused sign-up shows no survey and leaves the flag off.
        assertFalse(shows("page_one"));
        assertFalse(SettingHelper.getInstance().getIsLoggedIn());
    }

    @Test
    public void loginOpensTheMainScreen() throws Exception {
        call("POST", "register", "{\"username\":\"returning\",\"email\":\"r@example.com\",\"password\":\"secret1\"}");
        startRegister();
        // Login uses only the username and password.
        fill("returning", "secret1", "", "");
        activity.findViewById(R.id.login_button).performClick();

        waitUntil(() -> SettingHelper.getInstance().getIsLoggedIn());
        assertMainStarted();
        assertEquals("returning", call("GET", "me", null).get("username").getAsString());
    }

    @Test
    public void loginChecksLengthsAndShowsAWrongPassword() throws Exception {
        call("POST", "register", "{\"username\":\"returning\",\"email\":\"r@example.com\",\"password\":\"secret1\"}");
        startRegister();
        // Login applies the same limits as sign-up: 3 characters is too short for a name, and 5 is
        // too short for a password.
        fill("ret", "secret1", "", "");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("Username is too short!", ShadowToast.getTextOfLatestToast());
        fill("returning", "short", "", "");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("Password is too short!", ShadowToast.getTextOfLatestToast());

        fill("returning", "wrong-password", "", "");
        activity.findViewById(R.id.login_button).performClick();
        waitForToast("Wrong username or password");
        assertFalse(SettingHelper.getInstance().getIsLoggedIn());
        // Nothing was started after the wrong password.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookLoginSurveysANewUserAndLetsAKnownOneIn() {
        startRegister();
        activity.findViewById(R.id.facebook_button).performClick();
        // The Facebook button starts FacebookActivity. Its request is read back from the intent so
        // that a matching result can be built.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

        // what FacebookActivity hands back after a successful login
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token reuses the request's application id and permissions and leaves the remaining
        // fields null.
        AccessToken token = new AccessToken("fb-token-1", request.getApplicationId(), "fb-user",
                request.getPermissions(), null, null, null, null, null, null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        // A Facebook user the server does not yet know lands on the survey.
        waitUntil(() -> shows("page_one"));

        // a known user's launch starts logged out, so only the login itself can start the main screen
        SettingHelper.getInstance().saveIsLoggedIn(false);
        startRegister();
        // The same token now belongs to a known user, so the result is a login toast and the main
        // screen.
        activity.onFacebookSignInButtonClicked("fb-token-1");
        waitUntil(() -> "Successfully Logged in".equals(ShadowToast.getTextOfLatestToast()));
        assertMainStarted();
    }

    @Test
    public void googleSignInSendsTheIdTokenAndAFailureOnlyLogs() throws Exception {
        startRegister();
        activity.findViewById(R.id.google_button).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // The Google button starts the Play services sign-in activity.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());

        // A cancelled result with no data changes nothing, and the flag stays off.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(SettingHelper.getInstance().getIsLoggedIn());

        // The account is built from JSON holding an id token, an email, a photo URL on the test
        // server, an expiry time, an identifier and no scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"google-id-1\",\"email\":\"g@example.com\","
                + "\"photoUrl\":\"" + baseUrl + "images/me.png\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitUntil(() -> shows("page_one"));
        // The id token was accepted, so the user is signed in and shown the survey.
        assertTrue(SettingHelper.getInstance().getIsLoggedIn());
    }

    @Test
    public void surveyContinuesPageByPageAndSkipLeaves() {
        startRegister();
        activity.onFacebookSignInButtonClicked("fb-survey");
        waitUntil(() -> shows("page_one"));
        String[] pages = {"page_two", "page_three", "page_end"};
        // Each Continue moves one page forward: from one to two, from two to three, then from
        // three to the end page.
        for (String page : pages) {
            activity.findViewById(R.id.continue_button).performClick();
            waitUntil(() -> shows(page));
        }
        // Continue on the end page opens the main screen.
        activity.findViewById(R.id.continue_button).performClick();
        assertMainStarted();

        // a new user's launch starts logged out, so only Skip can start the main screen
        SettingHelper.getInstance().saveIsLoggedIn(false);
        startRegister();
        activity.onFacebookSignInButtonClicked("fb-survey-2");
        waitUntil(() -> shows("page_one"));
        // Skip on the first page goes straight to the main screen.
        activity.findViewById(R.id.skip_button).performClick();
        assertMainStarted();
    }

    @Test
    public void aStartAfterLoginGoesStraightToTheMainScreen() {
        // With the flag already on, creating RegisterActivity starts the main screen without any
        // click.
        SettingHelper.getInstance().saveIsLoggedIn(true);
        startRegister();
        assertMainStarted();
    }
}

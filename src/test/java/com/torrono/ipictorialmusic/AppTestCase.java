package com.torrono.ipictorialmusic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.MyLibrary.MyTracklistsFragment;
import com.torrono.ipictorialmusic.Utilities.App;
import com.torrono.ipictorialmusic.model.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.ApiStandIn;

/**
 * Runs each test against a fresh API stand-in on the port that api_base_url names. Answers come
 * on OkHttp's threads and are posted to the main looper, so tests wait with waitUntil.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiStandIn server;
    protected String baseUrl;

    @Before
    public void startServer() {
        // The port comes from the same URL the app uses, so the app and the test reach one server.
        baseUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        server = ApiStandIn.start(URI.create(baseUrl).getPort());
        // static state outlives a test in the same sandbox
        App.savedSongs = null;
        MyTracklistsFragment.myAlbumsNumber = MyTracklistsFragment.myArtistsNumber = -1;
        MyTracklistsFragment.mySongsNumber = MyTracklistsFragment.myTracklistsNumber = -1;
    }

    @After
    public void stopServer() {
        // Stops the server so the next test can bind the same port.
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The looper is idled before each check, so answers already posted to it run first.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last idle still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short pause lets OkHttp's threads post further answers.
            sleep(10);
        }
    }

    /** Lets answers already on their way arrive, for a test that expects nothing to change. */
    protected static void settle() {
        // There is no condition here; the caller asserts afterwards that nothing changed.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The test's own call to the stand-in, with the token the app keeps. */
    protected JsonObject call(String method, String path, String body) throws Exception {
        // This connection is separate from the app's client, so the token is added by hand.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        String token = SettingHelper.getInstance().getJwtToken();
        // Before signIn no token is kept, and the call goes out without Authorization.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and up are read from the error stream, because getInputStream throws for
        // them.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole body one token.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty body parses as an empty object, but a JSON array fails getAsJsonObject.
            return new JsonParser().parse(scanner.hasNext() ? scanner.next() : "{}").getAsJsonObject();
        }
    }

    /** Signs a user up on the stand-in and keeps the token as the register screen does. */
    protected void signIn(String username) throws Exception {
        // The username goes into the JSON unescaped, so it must hold no quotes; the email is built
        // from it.
        JsonObject answer = call("POST", "register", "{\"username\":\"" + username + "\",\"email\":\"" + username
                + "@example.com\",\"phone\":\"5550100\",\"password\":\"secret1\"}");
        // Keeping both the token and the logged-in flag makes MainActivity open signed in.
        SettingHelper.getInstance().saveJwtToken(answer.get("access_token").getAsString());
        SettingHelper.getInstance().saveIsLoggedIn(true);
    }

    /** A signed-in user's main screen, with Autopilot's first answers in. */
    protected MainActivity startMain() throws Exception {
        signIn("listener");
        // setup() runs create, start and resume, so the first screen is attached.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen just asked for and goes back at once, before any of its answers can arrive. */
    protected static void leaveAtOnce(MainActivity activity) {
        // The pending transaction runs first, so the pop removes it rather than an older screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    /** The screen in MainActivity's container. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The shown view under root whose text equals text, or null. */
    protected static View findText(View root, String text) {
        // Views that are not VISIBLE, and everything beneath them, are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against whatever CharSequence the TextView holds.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

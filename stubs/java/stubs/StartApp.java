package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrono.ipictorialmusic.Activities.OpeningActivity.RegisterActivity;
import com.torrono.ipictorialmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * The README's start command: starts the API stand-in where api_base_url points, launches the
 * launcher activity (RegisterActivity) under Robolectric and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        ApiStandIn server = ApiStandIn.start(base.getPort());
        try {
            RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("API stand-in on " + base + ", screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

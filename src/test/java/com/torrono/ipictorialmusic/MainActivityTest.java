/*
 * Exercises MainActivity's bottom bar, its song selection and its upgrade dialog under
 * Robolectric, starting each test from startMain. Fixtures come from the test server as JSON,
 * fetched through call and parsed with Gson into the app's own response models. Navigation checks
 * wait until the shown fragment has the expected class, because switches and loads finish later.
 * Helpers from BrowseFragmentTest count rows, tap a row and wait for a named screen. The billing
 * test replaces the activity's private bp field by reflection, so it can record subscribe requests
 * before the dialog is used.
 */
package com.torrono.ipictorialmusic;

import static com.torrono.ipictorialmusic.BrowseFragmentTest.count;
import static com.torrono.ipictorialmusic.BrowseFragmentTest.screen;
import static com.torrono.ipictorialmusic.BrowseFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.Gson;
import com.torrono.ipictorialmusic.Activities.Artist.ArtistFragment;
import com.torrono.ipictorialmusic.Activities.Browse.BrowseFragment;
import com.torrono.ipictorialmusic.Activities.Home.AutopilotFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.MyLibrary.MyTracklistsFragment;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.ResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivityTest extends AppTestCase {

    private MainActivity activity;

    /**
     * Parses the server's JSON for a path into the given class, so the assertions use the same
     * models the app receives.
     */
    private <T> T get(String path, Class<T> type) throws Exception {
        return new Gson().fromJson(call("GET", path, null), type);
    }

    @Test
    public void theBarShowsEachTopScreen() throws Exception {
        activity = startMain();
        // Buttons and their expected screens are paired by index.
        int[] buttons = {R.id.nav_browse, R.id.nav_library, R.id.nav_autopilot};
        Class<?>[] screens = {BrowseFragment.class, MyTracklistsFragment.class, AutopilotFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Class<?> screen = screens[i];
            waitUntil(() -> screen.isInstance(shown(activity)));
        }
    }

    /**
     * Waits for Browse to show all five rows before it taps the row at index 2, which opens an
     * artist screen. A tap made earlier could hit a list that is still loading.
     */
    private void openArtistOutOfBrowse() {
        activity.findViewById(R.id.nav_browse).performClick();
        waitUntil(() -> shown(activity) instanceof BrowseFragment && count(activity, R.id.browse_recycler_view) == 5);
        tap(activity, R.id.browse_recycler_view, 2);
        screen(activity, ArtistFragment.class, "Mira Sol");
    }

    @Test
    public void fromAScreenOpenedOutOfBrowseTheBarShowsItsTopScreenAndUsesNoRefresh() throws Exception {
        activity = startMain();
        // the first Browse tap leaves the player opened out of Autopilot
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null);
        activity.findViewById(R.id.play_playlist).performClick();
        waitUntil(() -> shown(activity) instanceof VideoPlayerViewFragment);
        int[] buttons = {R.id.nav_library, R.id.nav_autopilot};
        Class<?>[] screens = {MyTracklistsFragment.class, AutopilotFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            openArtistOutOfBrowse();
            // Lets the artist screen's own loads finish before the bar button is pressed.
            settle();
            activity.findViewById(buttons[i]).performClick();
            Class<?> screen = screens[i];
            waitUntil(() -> screen.isInstance(shown(activity)));
            // answers asked for by screens that the switch dropped arrive here
            settle();
        }
        // only the Autopilot tap itself used a refresh
        assertEquals(1, ShadowToast.shownToastCount());
        // A count of 1 shows that the only toast came from the Autopilot tap, and that neither the
        // Library tap nor the earlier switches used a refresh.
        assertEquals("You can refresh only 2 more times.", ShadowToast.getTextOfLatestToast());
        openArtistOutOfBrowse();
        // Back from the artist screen returns to Browse, where it was opened.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> shown(activity) instanceof BrowseFragment);
    }

    /**
     * Passes the song's index, its parent model and a from code. Success shows in the activity
     * title, which takes the form "song - artist".
     */
    private void assertPlays(int index, ResponseModel parent, int from, String title) {
        activity.onSongSelected(index, parent, from);
        waitUntil(() -> title.equals(activity.getTitle().toString()));
    }

    @Test
    public void aSelectedSongPlaysFromItsParent() throws Exception {
        activity = startMain();
        assertPlays(1, get("albums/1", AlbumResponseModel.class), 1, "Satellite Heart - Nova Lane");
        assertPlays(2, get("playlists/2", PlaylistResponseModel.class), 4, "Tin Roof Radio - Static Harbor");
        // The from codes used are 1 for an album, 4 for a playlist, 3 for a track list and 2 for a
        // DJ album. The track list is built in memory from two fetched songs.
        TrackListResponseModel trackList = new TrackListResponseModel();
        trackList.songs = new ArrayList<>();
        trackList.songs.add(get("songs/8", SongResponseModel.class));
        trackList.songs.add(get("songs/6", SongResponseModel.class));
        assertPlays(1, trackList, 3, "Sunday Gold - Mira Sol");
        assertPlays(2, get("dj-albums/1", AlbumDjResponseModel.class), 2, "Harbor Lights - Static Harbor");
    }

    @Test
    public void theUpgradeDialogShowsOnceAndItsUpgradeAsksForThePurchase() throws Exception {
        activity = startMain();
        ArrayList<String> asked = new ArrayList<>();
        // records what the activity's own billing is asked for, and answers as it would
        Field billing = MainActivity.class.getDeclaredField("bp");
        billing.setAccessible(true);
        billing.set(activity, new BillingProcessor(activity, "key", null) {
            @Override
            public boolean subscribe(Activity activity, String productId) {
                boolean paid = super.subscribe(activity, productId);
                asked.add(productId + (paid ? " paid" : " unpaid"));
                return paid;
            }
        });
        activity.showBuyDialogIfNeeded();
        // A second call must not open a second dialog, and the AlertDialog count below checks
        // this.
        activity.showBuyDialogIfNeeded();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button asks for the purchase, and the expected record shows that subscribe
        // returned false here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // Exactly one subscribe request was made, and only for torrono_library.
        assertEquals("[torrono_library unpaid]", asked.toString());
    }
}

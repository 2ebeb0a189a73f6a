/*
 * Checks the Autopilot home screen: its ten-song pick, saving and removing it as a track list, the
 * refresh limit and what a premium account changes. Each test waits for the song list adapter,
 * which exists only once the first answer is in, and detects a new pick by a new adapter instance.
 * Saved state is read straight from the server through the app's ApiClient and from
 * App.savedSongs. The limit test also reads a private delay by reflection, to see the purchase
 * attempt that a refused refresh starts.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.Activities.Home.AutopilotFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.Utilities.App;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class AutopilotFragmentTest extends AppTestCase {

    private MainActivity activity;

    /** The user's track lists as the server holds them (call() reads objects only). */
    static List<TrackListResponseModel> trackLists() {
        try {
            // Runs the request synchronously on the test thread; an I/O failure fails the test.
            return ApiClient.create().getUserTrackList().execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView.Adapter<?> songs() {
        // Null until the screen gets its first list.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
    }

    private void start(MainActivity main) {
        activity = main;
        waitUntil(() -> songs() != null);
    }

    /** Refreshes and waits for a new list; toast is the latest toast right after (null: none yet). */
    private void refreshToNewSongs(String toast) {
        // Kept so the wait below needs a replaced adapter, not merely one that exists.
        RecyclerView.Adapter<?> before = songs();
        ((AutopilotFragment) shown(activity)).onRefresh();
        // Checked straight after onRefresh, so the toast is shown before any answer comes.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        waitUntil(() -> songs() != before);
    }

    // the purchase is tried while billing is offline: the processor schedules a longer reconnect
    private long reconnectDelay() throws Exception {
        // Reads the private field bp, then its object's reconnectMilliseconds; renaming either
        // breaks this helper.
        Field bp = AutopilotFragment.class.getDeclaredField("bp");
        bp.setAccessible(true);
        Object processor = bp.get(shown(activity));
        Field delay = processor.getClass().getDeclaredField("reconnectMilliseconds");
        delay.setAccessible(true);
        return delay.getLong(processor);
    }

    @Test
    public void showsARandomPickThatPlaysFromTheFirstSong() throws Exception {
        start(startMain());
        // The pick holds ten songs, and the first title saved in App.savedSongs is on screen.
        assertEquals(10, songs().getItemCount());
        waitUntil(() -> findText(activity.findViewById(R.id.recyclerview), App.savedSongs.get(0).title) != null);

        activity.findViewById(R.id.play_playlist).performClick();
        waitUntil(() -> shown(activity) instanceof VideoPlayerViewFragment);
        VideoPlayerViewFragment player = (VideoPlayerViewFragment) shown(activity);
        // Play starts the player from Autopilot with the first saved song first.
        assertEquals(VideoPlayerViewFragment.PLAYER_VIEW_AUTOPILOT, player.from);
        assertEquals(App.savedSongs.get(0).id, player.tracklistIds.get(0).id);
    }

    @Test
    public void savingAddsATrackListThatDislikeRemoves() throws Exception {
        start(startMain());
        activity.findViewById(R.id.dislike_heart).performClick();
        // Dislike before any save only shows a toast.
        assertEquals("Album hasn't been liked yet!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.add_playlist).performClick();
        assertEquals("Added Autopilot to your collection", ShadowToast.getTextOfLatestToast());
        // add_playlist saves one track list and like_heart another, named Autopilot with all ten
        // songs.
        waitUntil(() -> trackLists().size() == 1);
        activity.findViewById(R.id.like_heart).performClick();
        waitUntil(() -> trackLists().size() == 2);
        assertEquals("Autopilot", trackLists().get(1).name);
        assertEquals(10, trackLists().get(1).songs.size());
        // Lets the remaining answers of the saves land before dislike acts on them.
        settle();

        activity.findViewById(R.id.dislike_heart).performClick();
        assertEquals("Album removed from library!", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> trackLists().size() == 1);
    }

    @Test
    public void threeRefreshesAnHourThenThePurchaseAndTheSavedSongs() throws Exception {
        start(startMain());
        // The three allowed refreshes count down 2, 1, 0 in their toasts.
        for (int left = 2; left >= 0; left--) {
            refreshToNewSongs("You can refresh only " + left + " more times.");
        }
        RecyclerView.Adapter<?> kept = songs();
        Object saved = App.savedSongs;
        // The fourth refresh is refused with a minutes-and-seconds countdown, tries the purchase,
        // which doubles this delay, and brings no new list.
        long delay = reconnectDelay();
        ((AutopilotFragment) shown(activity)).onRefresh();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("You can not refresh until \\d+m:\\d+s"));
        assertEquals(2 * delay, reconnectDelay());
        settle();
        assertSame(kept, songs());

        Fragment old = shown(activity);
        // Reopening Autopilot repeats the refusal and shows the same saved songs object rather
        // than a new pick.
        activity.findViewById(R.id.nav_autopilot).performClick();
        waitUntil(() -> shown(activity) != old && songs() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can not refresh"));
        settle();
        assertSame(saved, App.savedSongs);
        assertEquals(10, songs().getItemCount());
        waitUntil(() -> findText(activity.findViewById(R.id.recyclerview), App.savedSongs.get(0).title) != null);
    }

    @Test
    public void aPremiumAccountRefreshesWithoutLimit() throws Exception {
        signIn("listener");
        // Sets the account's autopilot flag on the server before the screen starts.
        call("POST", "me/autopilot", null);
        start(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Lets the startup answers arrive before refreshing.
        settle();
        // Five refreshes go past the limit of three, and none shows a toast.
        for (int i = 0; i < 5; i++) {
            refreshToNewSongs(null);
        }
    }
}

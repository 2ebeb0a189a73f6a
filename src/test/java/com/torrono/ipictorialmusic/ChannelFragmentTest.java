/*
 * Drives the channel screen through MainActivity.onChannelSelected with a channel id and a type
 * from 0 to 2, then checks what it shows against the test server that the call helper reaches.
 * Loading is asynchronous, so each check waits on the channel name, a toast text or the shown
 * fragment before it asserts. The tests cover showing, saving and playing each type, the album
 * hearts, an unknown id, and answers that arrive after the screen was left.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.Activities.Home.AutopilotFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelFragmentTest extends AppTestCase {

    private MainActivity activity;

    /**
     * Reads a TextView's text by id, and fails with an exception if the view is absent or is not a
     * TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the main activity only on the first call, so later calls in one test reuse it. It
     * returns once channel_name reads the expected name, which is how a finished load is
     * recognised.
     */
    private void open(int id, int type, String name) throws Exception {
        if (activity == null) {
            activity = startMain();
        }
        activity.onChannelSelected(id, type);
        waitUntil(() -> name.equals(text(R.id.channel_name)));
    }

    /**
     * Reads the album count of the signed-in user's library from the server, so the hearts are
     * checked on the server and not only through toasts.
     */
    private int libraryAlbums() throws Exception {
        return call("GET", "me/library", null).get("albums").getAsInt();
    }

    @Test
    public void eachChannelTypeShowsItsSongsSavesAndPlays() throws Exception {
        // Each row holds the channel id, the type, the expected name, the owner, the song count,
        // one song title, the expected player source and the expected player parentId.
        Object[][] channels = {
                {1, 0, "Fresh Picks", "curator", 5, "Neon Rain", VideoPlayerViewFragment.PLAYER_VIEW_PLAYLIST, 1},
                {2, 1, "Salt and Steel", "The Iron Tides", 2, "Anchor Down", VideoPlayerViewFragment.PLAYER_VIEW_ALBUMS, 2},
                {2, 2, "Lowtide Sessions", "DJ Lowtide", 3, "Sunday Gold", VideoPlayerViewFragment.PLAYER_VIEW_SONGS, 6}};
        for (int i = 0; i < channels.length; i++) {
            Object[] c = channels[i];
            // Saves add up across rows, so after row i the user has i + 1 track lists; the third
            // row, for example, expects 3.
            int saves = i + 1;
            open((int) c[0], (int) c[1], (String) c[2]);
            assertEquals(c[3], text(R.id.channel_owner));
            RecyclerView songs = activity.findViewById(R.id.recyclerview);
            assertEquals(c[4], songs.getAdapter().getItemCount());
            // The count comes straight from the adapter, but the title is waited for because it is
            // looked up among the recycler's bound rows.
            waitUntil(() -> findText(songs, (String) c[5]) != null);

            activity.findViewById(R.id.add_playlist).performClick();
            assertEquals("Added " + c[2] + " to your collection", ShadowToast.getTextOfLatestToast());
            waitUntil(() -> AutopilotFragmentTest.trackLists().size() == saves);
            // The new list is read at index i, so this relies on the server listing track lists in
            // the order they were created.
            TrackListResponseModel saved = AutopilotFragmentTest.trackLists().get(i);
            assertEquals(c[2], saved.name);
            assertEquals(c[4], saved.songs.size());

            activity.findViewById(R.id.play_playlist).performClick();
            waitUntil(() -> shown(activity) instanceof VideoPlayerViewFragment);
            VideoPlayerViewFragment player = (VideoPlayerViewFragment) shown(activity);
            assertEquals(c[6], player.from);
            // For the third row the parentId is 6 while the channel id is 2, so parentId is not
            // simply the channel id.
            assertEquals(c[7], player.parentId);
        }
    }

    @Test
    public void anAlbumsHeartsAddItToTheLibraryAndRemoveIt() throws Exception {
        // Type 1 with id 3 opens an album. The library holds no albums before this, so one like
        // gives 1 and one dislike brings it back to 0.
        open(3, 1, "Golden Hour");
        activity.findViewById(R.id.like_heart).performClick();
        waitUntil(() -> "Album added to your Library!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, libraryAlbums());

        activity.findViewById(R.id.dislike_heart).performClick();
        waitUntil(() -> "Album removed from your library.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, libraryAlbums());
    }

    @Test
    public void anUnknownChannelShowsTheServersMessage() throws Exception {
        activity = startMain();
        // The messages are indexed by type: 0 is a playlist, 1 an album and 2 a DJ album.
        String[] messages = {"Playlist 99 not found", "Album 99 not found", "DJ album 99 not found"};
        for (int type = 0; type < 3; type++) {
            String message = messages[type];
            // Id 99 exists for none of the three types, so each load fails and the server's own
            // message appears as a toast.
            activity.onChannelSelected(99, type);
            waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            // save and the hearts wait for a loaded channel
            for (int button : new int[] {R.id.add_playlist, R.id.like_heart, R.id.dislike_heart}) {
                activity.findViewById(button).performClick();
            }
            // The latest toast is still the load error, so none of the three buttons showed a
            // toast of its own.
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void answersThatComeAfterAChannelWasLeftAreDropped() throws Exception {
        activity = startMain();
        for (int type = 0; type < 3; type++) {
            activity.onChannelSelected(1, type);
            // leaveAtOnce leaves each channel before its load answer can come back.
            leaveAtOnce(activity);
        }
        // After settle delivers the late answers, Autopilot is still shown, so none of them
        // switched the screen.
        settle();
        assertTrue(shown(activity) instanceof AutopilotFragment);
    }
}

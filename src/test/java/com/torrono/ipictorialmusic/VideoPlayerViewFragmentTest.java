/*
 * Robolectric tests of VideoPlayerViewFragment as MainActivity shows it, run against the HTTP API
 * that AppTestCase reaches through call and baseUrl. Each test calls play first: it signs in,
 * builds the activity and selects a song fetched by id, and replay repeats that selection on the
 * same activity. The tests then check what the fragment loads and how subscribing changes the
 * count on screen and on the server. They also check video tiles, the end of playback, answers
 * that arrive after the player was left, video sizing and pausing. The controller and activity
 * fields are set only by play, so replay and the pause test rely on play having run.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;

public class VideoPlayerViewFragmentTest extends AppTestCase {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Signs in as "listener" before the activity is built, then builds MainActivity through
     * setup() and selects the song.
     */
    private VideoPlayerViewFragment play(int songId) throws Exception {
        signIn("listener");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return replay(songId);
    }

    private VideoPlayerViewFragment replay(int songId) throws Exception {
        // The song's JSON is fetched from the server by id and parsed into SongResponseModel
        // before being passed to onSongSelected with 0 and 2 as they stand.
        activity.onSongSelected(0, new Gson().fromJson(call("GET", "songs/" + songId, null), SongResponseModel.class), 2);
        waitUntil(() -> shown(activity) instanceof VideoPlayerViewFragment);
        VideoPlayerViewFragment player = (VideoPlayerViewFragment) shown(activity);
        // A non-empty subscriber text means the artist's details are on screen, so callers can
        // read the name, count and button right away.
        waitUntil(() -> player.subscribeArtistSubsribers.getText().length() > 0);
        return player;
    }

    /**
     * Counts the children of the ViewGroup with the given id in the fragment's view, which is how
     * the tests tell that a list has been filled.
     */
    private int count(VideoPlayerViewFragment player, int id) {
        return ((ViewGroup) player.getView().findViewById(id)).getChildCount();
    }

    @Test
    public void aSongLoadsWithItsArtistOtherSongsVideosMerchAndSimilarArtists() throws Exception {
        VideoPlayerViewFragment player = play(1);
        // Waits until each of the three lists has three tiles and the similar-artists list has an
        // adapter, because these arrive separately.
        waitUntil(() -> count(player, R.id.other_songs_list) == 3 && count(player, R.id.video_list) == 3
                && count(player, R.id.merech_list) == 3 && player.similarArtistListRV.getAdapter() != null);
        assertEquals("Nova Lane", player.subscribeArtistName.getText().toString());
        assertEquals("1200", player.subscribeArtistSubsribers.getText().toString());
        assertEquals("Neon Rain - Nova Lane", activity.getTitle().toString());
        assertEquals(2, player.similarArtistListRV.getAdapter().getItemCount());
        // The song being played must not appear among the artist's other songs.
        assertNull(findText(player.getView().findViewById(R.id.other_songs_list), "Neon Rain"));
    }

    @Test
    public void subscribeAndUnsubscribeChangeTheCountHereAndOnTheServer() throws Exception {
        // Song 2's artist is artist 1, as the server checks below show: the count goes from 1200
        // to 1201 after one click.
        VideoPlayerViewFragment player = play(2);
        player.subscribeArtistSubscribe.performClick();
        // This is asserted without waiting, so the count and the button label must change on the
        // click itself, before the server answers.
        assertEquals("1201", player.subscribeArtistSubsribers.getText().toString());
        assertEquals("UNSUBSCRIBE", player.subscribeArtistSubscribe.getText().toString());
        // artist(1) reads "subscribers/isSubscribed" from the server, so "1201/1" means 1201
        // subscribers and subscribed.
        waitUntil(() -> artist(1).equals("1201/1"));
        player.subscribeArtistSubscribe.performClick();
        assertEquals("1200", player.subscribeArtistSubsribers.getText().toString());
        waitUntil(() -> artist(1).equals("1200/0"));
        player.subscribeArtistSubscribe.performClick();
        assertEquals("1201", player.subscribeArtistSubsribers.getText().toString());
        waitUntil(() -> artist(1).equals("1201/1"));

        // Selecting song 1 builds a new player, whose button must show UNSUBSCRIBE from the
        // server's state rather than from the old fragment.
        VideoPlayerViewFragment again = replay(1);
        assertEquals("UNSUBSCRIBE", again.subscribeArtistSubscribe.getText().toString());
        again.subscribeArtistSubscribe.performClick();
        assertEquals("1200", again.subscribeArtistSubsribers.getText().toString());
        assertEquals("SUBSCRIBE", again.subscribeArtistSubscribe.getText().toString());
        waitUntil(() -> artist(1).equals("1200/0"));
    }

    /**
     * Turns any failure of the call into an AssertionError, so a polling check fails with its
     * cause.
     */
    private String artist(int id) {
        try {
            JsonObject artist = call("GET", "artists/" + id, null);
            return artist.get("subscribers").getAsInt() + "/" + artist.get("isSubscribed").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aVideoTileStopsThePlayerAndOpensTheVideoInTheSongsContext() throws Exception {
        VideoPlayerViewFragment player = play(1);
        waitUntil(() -> count(player, R.id.video_list) == 3);
        VideoView video = player.getView().findViewById(R.id.simpleVideoView);
        // Playback starts as soon as the player is shown.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        ((ViewGroup) player.getView().findViewById(R.id.video_list)).getChildAt(1).performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        // Waits for a different VideoPlayerViewFragment instance, because clicking the tile
        // replaces the player.
        waitUntil(() -> shown(activity) != player && shown(activity) instanceof VideoPlayerViewFragment);
        Bundle args = shown(activity).getArguments();
        // The second tile (index 1) opens anchor-down-video, with FROM 2 and parentId 1, the id of
        // the song that was playing.
        assertEquals(baseUrl + "media/anchor-down-video.mp4", args.getString("ARG_PARAM2"));
        assertEquals(2, args.getInt("FROM"));
        assertEquals(1, args.getInt("parentId"));
    }

    @Test
    public void aSongWhoseVideoListWasNeverLoadedEndsQuietly() throws Exception {
        VideoPlayerViewFragment player = play(2);
        VideoView video = player.getView().findViewById(R.id.simpleVideoView);
        // Fires the completion listener directly with a null MediaPlayer; the same player must
        // stay shown.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(player, shown(activity));
    }

    @Test
    public void answersThatComeAfterThePlayerWasLeftAreDropped() throws Exception {
        VideoPlayerViewFragment player = play(1);
        // the song itself is asked for
        activity.onSongSelected(0, player.mSong, VideoPlayerViewFragment.PLAYER_VIEW_SONGS);
        leaveAtOnce(activity);
        // the song is at hand, and its artist, other songs, videos and merch are asked for
        TrackListResponseModel list = new TrackListResponseModel();
        // A one-song list built from the current song, so onTracklistSelected asks for that song's
        // artist, other songs, videos and merch.
        list.songs = new ArrayList<>(Collections.singletonList(player.mSong));
        activity.onTracklistSelected(list);
        leaveAtOnce(activity);
        settle();
        // settle lets the pending answers arrive; the original player must still be shown, so none
        // of them opened a new one.
        assertEquals(player, shown(activity));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aPreparedVideoIsAsHighAsItsProportionAtTheViewsWidth() throws Exception {
        // Worked example: the view is laid out 640 wide and the video is 1280×720, so its height
        // becomes 640 × 720 / 1280 = 360.
        VideoPlayerViewFragment player = play(4);
        VideoView video = player.getView().findViewById(R.id.simpleVideoView);
        video.layout(0, 0, 640, 440);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        });
        assertEquals(360, video.getLayoutParams().height);
    }

    @Test
    public void pausingTheActivityStopsThePlayingVideo() throws Exception {
        VideoPlayerViewFragment player = play(4);
        VideoView video = player.getView().findViewById(R.id.simpleVideoView);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // controller.pause() drives the activity's onPause, and the video must go from START to
        // STOP.
        controller.pause();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}

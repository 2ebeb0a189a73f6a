/*
 * Checks the artist page for an artist and for a dj, opened through MainActivity's selection calls
 * and read with the list helpers of BrowseFragmentTest. Each test waits for the page and its
 * server answers, then reads row texts and taps rows to check the screens they open.
 */
package com.torrono.ipictorialmusic;

import static com.torrono.ipictorialmusic.BrowseFragmentTest.count;
import static com.torrono.ipictorialmusic.BrowseFragmentTest.screen;
import static com.torrono.ipictorialmusic.BrowseFragmentTest.tap;
import static com.torrono.ipictorialmusic.BrowseFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torrono.ipictorialmusic.Activities.Artist.ArtistFragment;
import com.torrono.ipictorialmusic.Activities.Home.ChannelFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;

import org.junit.Test;

import java.util.Arrays;

public class ArtistFragmentTest extends AppTestCase {

    private MainActivity activity;

    /**
     * Waits for Nova Lane's page with its 2 albums and 4 songs loaded, so taps land on filled
     * lists.
     */
    private View artistPage() {
        View page = screen(activity, ArtistFragment.class, "Nova Lane");
        waitUntil(() -> count(activity, R.id.albums_list) == 2 && count(activity, R.id.songs_list) == 4);
        return page;
    }

    @Test
    public void anArtistPageShowsAlbumsAndSongsThatOpenTheirScreens() throws Exception {
        activity = startMain();
        activity.onArtistSelected(1);
        View page = artistPage();
        assertEquals("1200 subscribers", ((TextView) page.findViewById(R.id.artist_subscribers)).getText().toString());
        assertEquals(Arrays.asList("Midnight Signals", "Paper Skies"), texts(activity, R.id.albums_list, R.id.channel_name));
        assertEquals(Arrays.asList("Neon Rain", "Satellite Heart", "Open Frequencies", "Night Ferry"),
                texts(activity, R.id.songs_list, R.id.song_name));

        tap(activity, R.id.albums_list, 1);
        screen(activity, ChannelFragment.class, "Paper Skies");
        // Going back shows the artist page again, whose lists are waited for before the next tap.
        activity.getOnBackPressedDispatcher().onBackPressed();
        artistPage();
        tap(activity, R.id.songs_list, 2);
        // The title joins the song title and the artist with a dash, and the player screen must be
        // the one shown.
        waitUntil(() -> "Open Frequencies - Nova Lane".contentEquals(activity.getTitle()));
        assertEquals(VideoPlayerViewFragment.class, shown(activity).getClass());
    }

    @Test
    public void aDjPageShowsOnlyItsDjAlbums() throws Exception {
        activity = startMain();
        // Only the id is set; the name DJ Lowtide on the page comes from the server.
        DjResponseModel dj = new DjResponseModel();
        dj.id = 2;
        activity.onWidgetDjSelected(dj);
        View page = screen(activity, ArtistFragment.class, "DJ Lowtide");
        waitUntil(() -> count(activity, R.id.albums_list) == 1);
        // A dj page hides the subscriber count and the song list.
        assertEquals(View.GONE, page.findViewById(R.id.artist_subscribers).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.songs_list).getVisibility());
        assertEquals(Arrays.asList("Lowtide Sessions"), texts(activity, R.id.albums_list, R.id.channel_name));

        tap(activity, R.id.albums_list, 0);
        screen(activity, ChannelFragment.class, "Lowtide Sessions");
    }
}

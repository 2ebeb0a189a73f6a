/*
 * Checks the list and grid adapters directly, outside their screens, against a signed-in
 * MainActivity and models fetched from the test server. Each test starts the main screen, builds
 * adapters from real answers or hand-made models, then creates item views through getView or
 * through a bound RecyclerView holder. Clicks are checked by idling the main looper and reading
 * the fragment now in the container, so a tap's screen change is seen without waiting. Other tests
 * check tile colours, which change later for items with an image, and the type codes a song tap
 * reports.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torrono.ipictorialmusic.Activities.Artist.ArtistFragment;
import com.torrono.ipictorialmusic.Activities.Home.AutopilotFragment;
import com.torrono.ipictorialmusic.Activities.Home.ChannelFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Widgets.AlbumAdapter;
import com.torrono.ipictorialmusic.Widgets.AlbumDjRecyclerAdapter;
import com.torrono.ipictorialmusic.Widgets.AlbumRecyclerAdapter;
import com.torrono.ipictorialmusic.Widgets.ArtistAdapter;
import com.torrono.ipictorialmusic.Widgets.ArtistDjAdapter;
import com.torrono.ipictorialmusic.Widgets.SongRecyclerAdapter;
import com.torrono.ipictorialmusic.Widgets.TileAdapter;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.ChannelResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.ResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class AdaptersTest extends AppTestCase {

    /**
     * Set by each test through startMain; the helpers below build views in it and read its
     * fragments.
     */
    private MainActivity activity;

    /**
     * Fetches path from the server through call and maps the JSON object onto type with Gson; e.g.
     * get("albums/6", AlbumResponseModel.class) yields the album whose id is 6.
     */
    private <T> T get(String path, Class<T> type) throws Exception {
        return new Gson().fromJson(call("GET", path, null), type);
    }

    @SafeVarargs
    private final <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private Fragment shown() {
        // A click posts its fragment change, so the looper must run before the container holds the
        // new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    private View bound(RecyclerView.Adapter adapter, int position) {
        // RecyclerView adapters have no getView, so a holder is created under a throwaway parent
        // with view type 0 and then bound at the position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private void assertOpensChannel(View tile, int id, int type) {
        // Example: album 6 from an AlbumAdapter should open ChannelFragment with playlist_id 6 and
        // channelType 1.
        tile.performClick();
        Fragment screen = shown();
        assertTrue(screen instanceof ChannelFragment);
        assertEquals(id, screen.getArguments().getInt("playlist_id"));
        assertEquals(type, screen.getArguments().getInt("channelType"));
    }

    @Test
    public void albumAndChannelTilesOpenTheirChannel() throws Exception {
        activity = startMain();
        // Position 1 of the plain adapter is album 6 and position 0 of the recycler one is album
        // 1, both opening type 1, while dj albums open type 2 and a channel tile passes its own
        // type 4 through.
        ArrayList<AlbumResponseModel> albums = list(get("albums/1", AlbumResponseModel.class), get("albums/6", AlbumResponseModel.class));
        assertOpensChannel(new AlbumAdapter(activity, activity, albums).getView(1, null, null), 6, 1);
        assertOpensChannel(bound(new AlbumRecyclerAdapter(activity, activity, albums), 0), 1, 1);
        assertOpensChannel(bound(new AlbumDjRecyclerAdapter(activity, activity,
                list(get("dj-albums/1", AlbumDjResponseModel.class), get("dj-albums/3", AlbumDjResponseModel.class))), 1), 3, 2);
        // Built by hand, since only playlist_id and type matter for the click.
        ChannelResponseModel channel = new ChannelResponseModel();
        channel.playlist_id = 2;
        channel.type = 4;
        assertOpensChannel(new TileAdapter(activity, activity, list(channel)).getView(0, null, null), 2, 4);
    }

    @Test
    public void artistTilesOpenTheArtistAndDjTilesNothing() throws Exception {
        activity = startMain();
        // Artists come first and djs after them, so with two artists position 2 is the first dj.
        ArtistDjAdapter adapter = new ArtistDjAdapter(activity, activity,
                list(get("artists/2", ArtistResponseModel.class), get("artists/5", ArtistResponseModel.class)),
                list(get("djs/3", DjResponseModel.class)));
        assertEquals("DJ Velvet", ((DjResponseModel) adapter.getItem(2)).name);
        // getRelatedObject gives the id behind a position: dj 3 at position 2, artist 5 at
        // position 1.
        assertEquals(3, adapter.getRelatedObject(2));
        assertEquals(5, adapter.getRelatedObject(1));

        // A dj tap changes nothing, so the Autopilot screen that startMain opened stays shown,
        // while an artist tap opens ArtistFragment with artist_id 5.
        adapter.getView(2, null, null).performClick();
        assertTrue(shown() instanceof AutopilotFragment);
        adapter.getView(1, null, null).performClick();
        assertTrue(shown() instanceof ArtistFragment);
        assertEquals(5, shown().getArguments().getInt("artist_id"));
    }

    @Test
    public void artistTilesAreHighlightedAtTheSelectedPositions() throws Exception {
        activity = startMain();
        ArtistAdapter adapter = new ArtistAdapter(activity,
                list(get("artists/1", ArtistResponseModel.class), get("artists/3", ArtistResponseModel.class)));
        // Only position 1 is selected, so position 0 keeps colorSecondary and position 1 takes
        // colorSecondaryLightTransp.
        adapter.selectedPositions.add(1);
        int[] colours = {R.color.colorSecondary, R.color.colorSecondaryLightTransp};
        for (int i = 0; i < 2; i++) {
            ColorDrawable footer = (ColorDrawable) adapter.getView(i, null, null).findViewById(R.id.channel_footer).getBackground();
            assertEquals(ContextCompat.getColor(activity, colours[i]), footer.getColor());
        }
    }

    /** Binds a position into a view of the adapter's, reusing the holder of a view it bound before. */
    private BiFunction<Integer, View, View> binder(RecyclerView.Adapter adapter) {
        // Maps each item view to its holder, so a view handed back later is rebound through the
        // same holder, as a RecyclerView reuses rows.
        Map<View, RecyclerView.ViewHolder> holders = new HashMap<>();
        return (position, view) -> {
            // A null view asks for a fresh holder; any other view must be one this binder
            // returned, or holders.get gives null.
            RecyclerView.ViewHolder holder = view == null ? adapter.onCreateViewHolder(new FrameLayout(activity), 0) : holders.get(view);
            // Registering after creation is what lets a later call find this view again.
            holders.put(holder.itemView, holder);
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        };
    }

    private static int banner(View tile) {
        // The banner background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) tile.findViewById(R.id.channel_banner).getBackground()).getColor();
    }

    private static ChannelResponseModel channel(String image) {
        // Only playlist_image is set; id and type stay 0.
        ChannelResponseModel channel = new ChannelResponseModel();
        channel.playlist_image = image;
        return channel;
    }

    @Test
    public void aReusedTileTakesNoLateColourAndOneWithoutAnImageIsPlain() throws Exception {
        activity = startMain();
        // each list: an item with an image, one without, and one with another image
        ArrayList<AlbumResponseModel> albums = list(get("albums/1", AlbumResponseModel.class), new AlbumResponseModel(),
                get("albums/6", AlbumResponseModel.class));
        ArrayList<ArtistResponseModel> artists = list(get("artists/1", ArtistResponseModel.class), new ArtistResponseModel(),
                get("artists/3", ArtistResponseModel.class));
        AlbumAdapter albumTiles = new AlbumAdapter(activity, activity, albums);
        ArtistAdapter artistTiles = new ArtistAdapter(activity, artists);
        // One ArtistDjAdapter gets no dj list and the other no artist list, so each list may be
        // null as long as the other is set.
        ArtistDjAdapter artistRows = new ArtistDjAdapter(activity, activity, artists, null);
        ArtistDjAdapter djRows = new ArtistDjAdapter(activity, activity, null,
                list(get("djs/3", DjResponseModel.class), new DjResponseModel(), get("djs/1", DjResponseModel.class)));
        // Images are served by the test server under images/, so loading them goes through the
        // network like the other tiles.
        TileAdapter channelTiles = new TileAdapter(activity, activity,
                list(channel(baseUrl + "images/one.png"), channel(null), channel(baseUrl + "images/two.png")));
        List<BiFunction<Integer, View, View>> binders = Arrays.asList(
                (position, view) -> albumTiles.getView(position, view, null),
                (position, view) -> artistTiles.getView(position, view, null),
                (position, view) -> artistRows.getView(position, view, null),
                (position, view) -> djRows.getView(position, view, null),
                (position, view) -> channelTiles.getView(position, view, null),
                binder(new AlbumRecyclerAdapter(activity, activity, albums)),
                binder(new AlbumDjRecyclerAdapter(activity, activity, list(get("dj-albums/1", AlbumDjResponseModel.class),
                        new AlbumDjResponseModel(), get("dj-albums/3", AlbumDjResponseModel.class)))));
        // The banner colour of a tile whose item has no image.
        int plain = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        for (BiFunction<Integer, View, View> bind : binders) {
            // A fresh view for the third item, which has an image; its colour changing shows that
            // loading works in this adapter.
            View kept = bind.apply(2, null);
            // bound to the item with an image, then at once to the one without
            View reused = bind.apply(1, bind.apply(0, null));
            // Once kept has its colour, the load started for the first item on the reused view has
            // had time too, and settle lets any remaining answer land; the reused view must still
            // be plain, so a colour for an item the view no longer shows is not applied.
            waitUntil(() -> banner(kept) != plain);
            settle();
            assertEquals(plain, banner(reused));
        }
    }

    @Test
    public void aSongTapReportsItsParentsTypeCode() throws Exception {
        activity = startMain();
        // Each tap appends the index, the type code and either parent or the title of the song it
        // came from.
        ArrayList<String> selected = new ArrayList<>();
        ArrayList<SongResponseModel> songs = list(get("songs/1", SongResponseModel.class), get("songs/2", SongResponseModel.class));
        // null stands for a list with no parent; the others give the codes 1 to 4 traced below.
        ResponseModel[] parents = {null, new AlbumResponseModel(), new TrackListResponseModel(), new PlaylistResponseModel(),
                new AlbumDjResponseModel()};
        // Initialised because Java's definite assignment rules do not count the loop as assigning
        // it, and it is used after the loop.
        SongRecyclerAdapter adapter = null;
        for (ResponseModel parent : parents) {
            adapter = new SongRecyclerAdapter(activity, songs, parent, (index, from, type) ->
                    selected.add(index + " " + type + " " + (from == parent ? "parent" : ((SongResponseModel) from).title)));
            // Position 1 is the second song, Satellite Heart.
            bound(adapter, 1).performClick();
        }
        // updateList on the last adapter, built with a dj album parent, makes its taps report like
        // the parentless one: index 0, type 2 and the song.
        adapter.updateList(songs);
        bound(adapter, 1).performClick();
        // Trace: no parent gives 0 2 and the song; album 1, track list 3, playlist 4 and dj album
        // 2 each give the tapped position 1 and the parent; after updateList, 0 2 and the song
        // again.
        assertEquals("[0 2 Satellite Heart, 1 1 parent, 1 3 parent, 1 4 parent, 1 2 parent, 0 2 Satellite Heart]",
                selected.toString());
    }
}

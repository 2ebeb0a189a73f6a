/*
 * Checks the Browse screen: its genre grid, artist and dj lists, genre filtering, premium gating
 * and search. It also holds static helpers that ArtistFragmentTest imports, for waiting for a
 * screen by its text, counting a list's items, laying a list out, tapping a row and reading row
 * texts. Tests open Browse from the navigation bar, wait for every default list to fill, then act
 * and wait for the counts the server's answer should give.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.Activities.Artist.ArtistFragment;
import com.torrono.ipictorialmusic.Activities.Browse.BrowseFragment;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Widgets.GenreAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseFragmentTest extends AppTestCase {

    private MainActivity activity;

    /** Waits for a screen of the type that shows the text. */
    static View screen(MainActivity activity, Class<?> type, String text) {
        // The view must exist and show the text, so a screen still loading is not taken.
        waitUntil(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null
                && findText(shown(activity).getView(), text) != null);
        return shown(activity).getView();
    }

    static int count(MainActivity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // -1 tells a list with no adapter yet from a loaded empty one, which counts 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The list laid out at full size, so that every row has a view. */
    static RecyclerView laidOut(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView creates row views only during layout, so the list is measured and placed
        // at a fixed 1080 by 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static void tap(MainActivity activity, int id, int position) {
        // Child index equals row position only because the freshly laid-out list starts at its
        // top.
        laidOut(activity, id).getChildAt(position).performClick();
    }

    static List<String> texts(MainActivity activity, int id, int textId) {
        RecyclerView list = laidOut(activity, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads rows in screen order; each row must contain a TextView with textId.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void openBrowse() {
        // Kept so the wait needs a new BrowseFragment, not the one already shown.
        Fragment before = shown(activity);
        activity.findViewById(R.id.nav_browse).performClick();
        // Default state: genre grid filled, 5 artists and 3 djs.
        waitUntil(() -> shown(activity) != before && shown(activity) instanceof BrowseFragment && shown(activity).getView() != null
                && grid().getAdapter() != null && lists(5, 3));
    }

    private GridView grid() {
        return activity.findViewById(R.id.genre_list);
    }

    private boolean lists(int artists, int djs) {
        return count(activity, R.id.browse_recycler_view) == artists && count(activity, R.id.dj_recyclerview) == djs;
    }

    private void tapGenre(int id) {
        GenreAdapter adapter = (GenreAdapter) grid().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by genre id, not grid position; the click passes i as both position and row
            // id, and no match clicks nothing.
            if (adapter.getItem(i).id == id) {
                grid().performItemClick(grid().getChildAt(i), i, i);
            }
        }
    }

    @Test
    public void browseShowsGenresArtistsAndDjsFromTheServer() throws Exception {
        activity = startMain();
        openBrowse();
        assertEquals(5, grid().getAdapter().getCount());
        // Each of the five genre names must be visible in the grid.
        for (String genre : new String[]{"Pop", "Rock", "Electronic", "Hip Hop", "Jazz"}) {
            assertTrue(genre, findText(grid(), genre) != null);
        }
        assertEquals(Arrays.asList("Nova Lane", "The Iron Tides", "Mira Sol", "Blue Cellar Quartet", "Static Harbor"),
                texts(activity, R.id.browse_recycler_view, R.id.channel_name));
        assertEquals(Arrays.asList("DJ Kestrel", "DJ Lowtide", "DJ Velvet"),
                texts(activity, R.id.dj_recyclerview, R.id.channel_name));
    }

    @Test
    public void aGenreTapLoadsItsArtistsAndDjs() throws Exception {
        activity = startMain();
        openBrowse();
        // Genre 3 narrows the lists to 2 artists and 2 djs.
        tapGenre(3);
        waitUntil(() -> lists(2, 2));
        assertEquals(Arrays.asList("Nova Lane", "Static Harbor"), texts(activity, R.id.browse_recycler_view, R.id.channel_name));
        assertEquals(Arrays.asList("DJ Kestrel", "DJ Velvet"), texts(activity, R.id.dj_recyclerview, R.id.channel_name));
    }

    @Test
    public void premiumGenresAndDjsOpenOnlyOnceTheServerSaysPremium() throws Exception {
        activity = startMain();
        openBrowse();
        // Lets the startup answers land so the taps below see the account as not premium.
        settle();
        tapGenre(8);
        tap(activity, R.id.dj_recyclerview, 2);
        settle();
        // Without premium, genre 8 and the third dj, DJ Velvet, change nothing.
        assertTrue(shown(activity) instanceof BrowseFragment);
        assertTrue(lists(5, 3));

        // Turns the premium flag on at the server; reopening Browse makes the screen ask again.
        call("POST", "me/torrono-browse", null);
        openBrowse();
        // the flag BrowseFragment keeps once getMe answers torronoBrowse 1
        waitUntil(() -> activity.getSharedPreferences("browseShared", 0).getString("premium2", null) != null);
        tapGenre(8);
        // Now genre 8 loads its one artist and one dj, and that dj opens its page.
        waitUntil(() -> lists(1, 1));
        assertEquals(Arrays.asList("Blue Cellar Quartet"), texts(activity, R.id.browse_recycler_view, R.id.channel_name));
        tap(activity, R.id.dj_recyclerview, 0);
        screen(activity, ArtistFragment.class, "DJ Velvet");
    }

    @Test
    public void searchShowsMatchesAndAnEmptyTextTheDefaultLists() throws Exception {
        activity = startMain();
        openBrowse();
        EditText search = activity.findViewById(R.id.searchEditText);
        search.setText("harbor");
        // Typing alone runs the search, and the search panel replaces the default one.
        waitUntil(() -> count(activity, R.id.search_songs_recycler_view) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browseSearchData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.browseDefaultData).getVisibility());
        assertEquals(Arrays.asList("Harbor Lights", "Tin Roof Radio"), texts(activity, R.id.search_songs_recycler_view, R.id.song_name));
        assertEquals(Arrays.asList("Static Harbor"), texts(activity, R.id.search_artist_recycler_view, R.id.channel_name));

        search.setText("no such title");
        // A search with no match leaves adapters set with 0 items, not -1.
        waitUntil(() -> count(activity, R.id.search_songs_recycler_view) == 0 && count(activity, R.id.search_artist_recycler_view) == 0);

        search.setText("");
        // Clearing the text swaps the panels back at once, with no wait for the server.
        assertEquals(View.GONE, activity.findViewById(R.id.browseSearchData).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browseDefaultData).getVisibility());
    }

    @Test
    public void anArtistTileOpensTheArtistPage() throws Exception {
        activity = startMain();
        openBrowse();
        // Row 1 is The Iron Tides, whose page opens.
        tap(activity, R.id.browse_recycler_view, 1);
        screen(activity, ArtistFragment.class, "The Iron Tides");
    }
}

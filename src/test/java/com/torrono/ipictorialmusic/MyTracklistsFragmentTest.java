/*
 * Checks the library screen's list of the user's track lists and its capacity bar. Lists are
 * created on the server with POST me/tracklists before the screen is opened. The screen is reached
 * through nav_library and counts as loaded when its text shows the expected free count out of 126.
 * The checks cover the bar's progress, its maximum of 126 and its tint, along with the upgrade
 * toast and dialog once the list count reaches its limit.
 */
package com.torrono.ipictorialmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class MyTracklistsFragmentTest extends AppTestCase {

    private static final String LIMIT = "You've reached maximum please upgrade!";

    private MainActivity activity;

    /**
     * Builds the JSON by concatenation, so name and songs must already be valid JSON pieces; songs
     * is a comma-separated run of id objects.
     */
    private void create(String name, String songs) throws Exception {
        call("POST", "me/tracklists", "{\"name\":\"" + name + "\",\"songs\":[" + songs + "]}");
    }

    private void openLibrary(String freeText) {
        activity.findViewById(R.id.nav_library).performClick();
        // The null check comes first because this view exists only once the library screen is
        // shown.
        waitUntil(() -> activity.findViewById(R.id.textProgressText) != null
                && freeText.contentEquals(((TextView) activity.findViewById(R.id.textProgressText)).getText()));
    }

    private RecyclerView lists() {
        return activity.findViewById(R.id.my_channels_recyclerview);
    }

    private void assertBar(int progress, int color) {
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(progress, bar.getProgress());
        assertEquals(126, bar.getMax());
        // The filters are compared by equality, so both the color and the SRC_IN mode must match
        // on the progress layer.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN),
                ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter());
    }

    @Test
    public void showsTheUsersTrackListsAndATapPlaysOne() throws Exception {
        activity = startMain();
        create("Road Trip", "{\"id\":4},{\"id\":9}");
        create("Chill", "{\"id\":6}");
        // Used space here is 2 lists plus 3 songs, 5 in all, which leaves 121 of 126.
        openLibrary("121 free of 126");
        assertEquals(2, lists().getAdapter().getItemCount());
        assertBar(5, Color.GREEN);
        assertFalse(ShadowToast.showedToast(LIMIT));

        waitUntil(() -> findText(lists(), "Chill") != null);
        ((View) findText(lists(), "Road Trip").getParent()).performClick();
        waitUntil(() -> shown(activity) instanceof VideoPlayerViewFragment);
        VideoPlayerViewFragment player = (VideoPlayerViewFragment) shown(activity);
        assertEquals(VideoPlayerViewFragment.PLAYER_VIEW_TRACKLIST, player.from);
        assertEquals(9, player.tracklistIds.get(1).id);
    }

    @Test
    public void fortyTwoListsAreLoadedAndOfferTheUpgradeAndTheBarTurnsRedPastNineTenths() throws Exception {
        activity = startMain();
        // Creates 43 lists; the first 41 hold one song each and the last two are empty.
        for (int i = 0; i < 43; i++) {
            create("L" + i, i < 41 ? "{\"id\":1}" : "");
        }
        // 42 lists loaded, 41 songs: only the list count reaches the limit
        openLibrary("43 free of 126");
        // The bar's 83 is 42 loaded lists plus 41 songs, which leaves 43 free.
        assertEquals(42, lists().getAdapter().getItemCount());
        assertBar(83, Color.GREEN);
        assertTrue(ShadowToast.showedToast(LIMIT));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Upgrade", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        create("Big", String.join(",", Collections.nCopies(30, "{\"id\":1}")));
        openLibrary("13 free of 126");
        // The 30 songs of the extra list still count: 42 + 71 = 113. That is below nine tenths of
        // 126, which is 113.4, so the bar stays green.
        assertBar(113, Color.GREEN);
        // A saved album adds 1, bringing the total to 114. That passes 113.4, so the bar turns
        // red.
        call("POST", "me/albums/1", null);
        openLibrary("12 free of 126");
        assertBar(114, Color.RED);

        // an answer at the limit that comes after the library was left is dropped
        activity.findViewById(R.id.nav_library).performClick();
        // Running the pending transactions right after each click makes the switch to Autopilot
        // happen before settle delivers the library's answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.nav_autopilot).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
    }
}

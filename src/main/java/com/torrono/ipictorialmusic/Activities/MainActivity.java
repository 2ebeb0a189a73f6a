/*
 * Hosts every screen in one fragment container and turns the callbacks from fragments and adapters
 * into screen changes. The three bar buttons go through showTopScreen, which clears the back stack
 * before replacing. Channel, artist and DJ pages and the player go through openScreen, which adds
 * to the back stack so Back returns. Song, tracklist and video choices all end in a
 * VideoPlayerViewFragment whose arguments depend on where the choice came from. The activity also
 * owns the billing processor, created in onCreate and released in onDestroy, the upgrade dialog,
 * and a library count request that writes into static fields of MyTracklistsFragment.
 */
package com.torrono.ipictorialmusic.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.torrono.ipictorialmusic.Activities.Artist.ArtistFragment;
import com.torrono.ipictorialmusic.Activities.Browse.BrowseFragment;
import com.torrono.ipictorialmusic.Activities.Home.AutopilotFragment;
import com.torrono.ipictorialmusic.Activities.Home.ChannelFragment;
import com.torrono.ipictorialmusic.Activities.MyLibrary.MyTracklistsFragment;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.LibraryResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.ResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;
import com.torrono.ipictorialmusic.models.response.VideoResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * The main screen: one container for the screens and a bar with Autopilot, Browse and My Library.
 * Screens opened from them go on the back stack.
 */
public class MainActivity extends AppCompatActivity implements CustomListener.OnChannelSelectedListener,
        CustomListener.OnSongSelectedListener, CustomListener.OnArtistSelectedListener,
        CustomListener.OnWidgetSelectedListener, CustomListener.OnGenreSelectedListener,
        CustomListener.OnTracklistSelectedListener, CustomListener.OnSongLoadedListener,
        CustomListener.OnVideoSelectedListener {

    /**
     * Created by settingUpPurchase during onCreate and released in onDestroy; the upgrade button
     * uses it to start the subscription.
     */
    private BillingProcessor bp;
    /**
     * The product id handed to subscribe when the user taps Upgrade.
     */
    private String SKU_PREMIUM = "torrono_library";
    /**
     * Kept so showBuyDialogIfNeeded can tell whether its last dialog is still on screen.
     */
    private AlertDialog buyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Billing is set up before any screen is added, so bp exists by the time a screen can open
        // the upgrade dialog.
        settingUpPurchase();

        findViewById(R.id.nav_autopilot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopScreen(AutopilotFragment.newInstance());
            }
        });
        findViewById(R.id.nav_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopScreen(BrowseFragment.newInstance());
            }
        });
        findViewById(R.id.nav_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopScreen(MyTracklistsFragment.newInstance(null, null));
            }
        });

        // After a recreation such as a rotation, the fragment manager restores the current screen
        // and back stack from the saved state. Adding Autopilot again would pop that restored
        // stack, so it is added only on a fresh start.
        if (savedInstanceState == null) {
            showTopScreen(AutopilotFragment.newInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the screen now in the container is asked to pause, and only when it implements
        // OnPauseSongListener; other screens are left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof CustomListener.OnPauseSongListener) {
            ((CustomListener.OnPauseSongListener) fragment).OnPauseSong();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bp != null) {
            bp.release();
        }
    }

    /**
     * A top screen starts afresh: the screens opened before it are dropped from the back stack.
     * Reordering lets the pop and the replace run as one, so screens under the stack are not rebuilt.
     */
    private void showTopScreen(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The replace below is not
        // added to the back stack, so Back from a top screen finds an empty stack and leaves the
        // activity.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Unlike showTopScreen, this keeps the stack and records the replace on it, so Back brings the
     * previous screen back.
     */
    private void openScreen(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onChannelSelected(int id, int type) {
        openScreen(ChannelFragment.newInstance(id, type));
    }

    /**
     * from 1 (album) and 4 (playlist) hand the player the parent's id, 2 the song's own id; the
     * others (3, 5, 6, 7) hand it the parent's song list.
     */
    @Override
    public void onSongSelected(int index, ResponseModel parent, int from) {
        // getSongs gives null for a parent that is not one of its four list types, such as a
        // single SongResponseModel.
        ArrayList<SongResponseModel> songs = getSongs(parent);
        // A SongResponseModel parent is itself the chosen song; otherwise index picks from the
        // parent's list, so index 2 on an album is its third song.
        SongResponseModel song = parent instanceof SongResponseModel ? (SongResponseModel) parent : songs.get(index);
        VideoPlayerViewFragment fragment;
        if (from == VideoPlayerViewFragment.PLAYER_VIEW_ALBUMS || from == VideoPlayerViewFragment.PLAYER_VIEW_PLAYLIST) {
            fragment = VideoPlayerViewFragment.newInstance(song.getImage(), song.url, index, parent.id, from);
        } else if (from == VideoPlayerViewFragment.PLAYER_VIEW_SONGS) {
            // The player gets only this song's id, so the start index is 0.
            fragment = VideoPlayerViewFragment.newInstance(song.getImage(), song.url, 0, song.id, from);
        } else {
            // The remaining sources hand the player the whole list and the start index;
            // onTracklistSelected, for example, arrives here with index 0.
            fragment = VideoPlayerViewFragment.newInstance(song.getImage(), song.url, index, songs, from);
        }
        openScreen(fragment);
    }

    /**
     * Maps each model that carries a song list to its songs field, and returns null for any other
     * type.
     */
    private ArrayList<SongResponseModel> getSongs(ResponseModel parent) {
        if (parent instanceof AlbumResponseModel) {
            return ((AlbumResponseModel) parent).songs;
        } else if (parent instanceof AlbumDjResponseModel) {
            return ((AlbumDjResponseModel) parent).songs;
        } else if (parent instanceof PlaylistResponseModel) {
            return ((PlaylistResponseModel) parent).songs;
        } else if (parent instanceof TrackListResponseModel) {
            return ((TrackListResponseModel) parent).songs;
        }
        return null;
    }

    @Override
    public void onTracklistSelected(TrackListResponseModel trackList) {
        // A tracklist always starts at its first song, and its source is not the album, playlist
        // or song case, so the full list goes to the player.
        onSongSelected(0, trackList, VideoPlayerViewFragment.PLAYER_VIEW_TRACKLIST);
    }

    @Override
    public void onArtistSelected(int artistId) {
        openScreen(ArtistFragment.newInstance(artistId, ArtistFragment.ARTIST_TYPE));
    }

    @Override
    public void onWidgetArtistSelected(ArtistResponseModel artist) {
        // A widget tap on an artist opens the same page as a direct selection by id.
        onArtistSelected(artist.id);
    }

    @Override
    public void onWidgetDjSelected(DjResponseModel dj) {
        // A DJ opens the same ArtistFragment with DJ_TYPE, which hides the subscriber line and
        // song list and loads DJ albums.
        openScreen(ArtistFragment.newInstance(dj.id, ArtistFragment.DJ_TYPE));
    }

    @Override
    public void onVideoSelected(VideoResponseModel video, int index, int parentId, ArrayList<SongResponseModel> songs, int from) {
        // A non-null list is handed to the player as the source; without one, the player gets
        // parentId.
        if (songs != null) {
            openScreen(VideoPlayerViewFragment.newInstance(video.picture, video.getVideo(), index, songs, from));
        } else {
            openScreen(VideoPlayerViewFragment.newInstance(video.picture, video.getVideo(), index, parentId, from));
        }
    }

    @Override
    public void onSongLoaded(ArrayList<SongResponseModel> tracklist, int position) {
        // position indexes the given tracklist; the title becomes the song title, a dash and the
        // artist, such as "Intro - The Band".
        SongResponseModel song = tracklist.get(position);
        setTitle(song.title + " - " + song.artist);
    }

    /**
     * Fills MyTracklistsFragment's album, artist and song counts from the user's library and
     * refreshes its progress bar.
     */
    public void maximumNumberOfLibrary() {
        // The counts arrive asynchronously and are written to static fields, so they reach
        // MyTracklistsFragment without a reference to its instance. setupProgressStatic runs after
        // all three are set, so the progress bar reflects the new counts together.
        ApiClient.create().getLibrary().enqueue(new ErrorHandlingAdapter.MyCallback<LibraryResponseModel>() {
            @Override
            public void success(Response<LibraryResponseModel> response) {
                LibraryResponseModel library = response.body();
                MyTracklistsFragment.myAlbumsNumber = library.albums;
                MyTracklistsFragment.myArtistsNumber = library.artists;
                MyTracklistsFragment.mySongsNumber = library.songs;
                MyTracklistsFragment.setupProgressStatic();
            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                // Errors use the activity as context; for the unauthenticated, network and
                // unexpected cases the previous counts stay as they were.
                ErrorHandlingHelper.showErrors(errorModel, MainActivity.this);
            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void serverError(Response<?> response) {
                ErrorHandlingHelper.showErrors(response, MainActivity.this);
            }

            @Override
            public void networkError(IOException e) {

            }

            @Override
            public void unexpectedError(Throwable t) {

            }
        });
    }

    /**
     * Offers the upgrade once: nothing happens while the dialog is already showing.
     */
    public void showBuyDialogIfNeeded() {
        // A dismissed dialog no longer reports showing, so the next call builds a fresh one.
        if (buyDialog != null && buyDialog.isShowing()) {
            return;
        }
        buyDialog = new AlertDialog.Builder(this)
                .setMessage("You have reached the limit of your free library. Upgrade to keep adding.")
                .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Without a billing processor the tap does nothing and the dialog just
                        // closes.
                        if (bp != null) {
                            bp.subscribe(MainActivity.this, SKU_PREMIUM);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void settingUpPurchase() {
        // Every handler method only logs: a purchase, a history restore or a billing error changes
        // no state in the activity.
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                Log.i("premium", "onProductPurchased: " + productId);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Logs each owned subscription id, one line per id, once the purchase history has
                // been restored.
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d(">>purchase", "Owned Subscription: " + sku);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.i(">>error", "onBillingError: " + errorCode + " ");
            }

            @Override
            public void onBillingInitialized() {
                Log.i(">>error", "onBillingInitialized: initialised");
            }
        });
        // Starts the connection to billing; onBillingInitialized is called back once it is ready.
        bp.initialize();
    }
}

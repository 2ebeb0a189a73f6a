/*
 * Shows the page of one artist or one DJ, chosen by the id and type stored in the fragment's
 * arguments. newInstance writes them, onCreate reads them back, and onCreateView inflates the
 * layout and hands it to setUpViews. setUpViews hides the subscriber line and song list for a DJ
 * and starts the matching load. Each load fires separate asynchronous requests whose PageCallback
 * subclasses fill the name, picture and lists as the answers arrive, in any order. Album and song
 * taps reach the host activity through the two listeners taken in onAttach.
 */
package com.torrono.ipictorialmusic.Activities.Artist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.Widgets.AlbumDjRecyclerAdapter;
import com.torrono.ipictorialmusic.Widgets.AlbumRecyclerAdapter;
import com.torrono.ipictorialmusic.Widgets.SongRecyclerAdapter;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * The page of one artist (name, picture, subscribers, albums and songs) or of one DJ (name,
 * picture and DJ albums).
 */
public class ArtistFragment extends Fragment {
    /**
     * The values accepted as the type argument; setUpViews treats any value other than DJ_TYPE as
     * an artist.
     */
    public static final int ARTIST_TYPE = 0;
    public static final int DJ_TYPE = 1;

    /**
     * Keys under which newInstance stores the arguments and onCreate reads them, so the id and
     * type come back when the system recreates the fragment.
     */
    private static final String ARG_ARTIST_ID = "artist_id";
    private static final String ARG_ARTIST_TYPE = "artistType";
    /**
     * Filled in onCreate; without arguments both keep their default 0, which loads as an artist
     * with id 0.
     */
    private int artistId;
    private int artistType;

    /**
     * Taken from the host activity in onAttach and cleared in onDetach; passed on to the album and
     * song adapters, which report taps through them.
     */
    private CustomListener.OnChannelSelectedListener mListener;
    private CustomListener.OnSongSelectedListener mSongListener;

    private TextView tvArtistName;
    private TextView tvArtistSubscribers;
    private ImageView ivArtistImage;
    private RecyclerView rvAlbums;
    private RecyclerView rvSongs;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the id
     * and type travel in the arguments bundle and not as constructor parameters.
     */
    public ArtistFragment() {
        // Required empty public constructor
    }

    /**
     * @param id   Id of the artist or DJ.
     * @param type ARTIST_TYPE or DJ_TYPE.
     */
    public static ArtistFragment newInstance(int id, int type) {
        ArtistFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARTIST_ID, id);
        args.putInt(ARG_ARTIST_TYPE, type);
        // Arguments are set before the fragment is added, so onCreate can read them.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getInt(ARG_ARTIST_ID);
            artistType = getArguments().getInt(ARG_ARTIST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        setUpViews(view);
        return view;
    }

    public void setUpViews(View view) {
        tvArtistName = view.findViewById(R.id.artist_name);
        tvArtistSubscribers = view.findViewById(R.id.artist_subscribers);
        ivArtistImage = view.findViewById(R.id.artist_image);
        rvAlbums = view.findViewById(R.id.albums_list);
        // Albums scroll sideways in a single row, while songs use the default vertical list.
        rvAlbums.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvSongs = view.findViewById(R.id.songs_list);
        rvSongs.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A DJ has no subscriber count or song list here, so both views are set to GONE, which
        // removes the space they take as well, and only the DJ and its albums are requested.
        if (artistType == DJ_TYPE) {
            tvArtistSubscribers.setVisibility(View.GONE);
            rvSongs.setVisibility(View.GONE);
            loadDj();
        } else {
            loadArtist();
        }
    }

    /**
     * Both casts sit in one try, so the activity must implement both listener interfaces; a
     * missing one fails here at attach time and not on the first tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (CustomListener.OnChannelSelectedListener) activity;
            mSongListener = (CustomListener.OnSongSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references after detach keeps the fragment from holding on to the activity.
        mListener = null;
        mSongListener = null;
    }

    /**
     * Three requests start together, each on the client returned by ApiClient.create(); since each
     * success fills only its own views, their answers may arrive in any order.
     */
    private void loadArtist() {
        ApiClient.create().getArtist(artistId).enqueue(new PageCallback<ArtistResponseModel>() {
            @Override
            public void success(Response<ArtistResponseModel> response) {
                ArtistResponseModel artist = response.body();
                tvArtistName.setText(artist.name);
                // The count is appended as it comes, so 1200 shows as "1200 subscribers".
                tvArtistSubscribers.setText(artist.subscribers + " subscribers");
                loadImage(artist.getImage());
            }
        });

        ApiClient.create().getArtistAlbums(artistId).enqueue(new PageCallback<ArrayList<AlbumResponseModel>>() {
            @Override
            public void success(Response<ArrayList<AlbumResponseModel>> response) {
                // Each answer sets a new adapter, replacing any earlier one on the list.
                rvAlbums.setAdapter(new AlbumRecyclerAdapter(getActivity(), mListener, response.body()));
            }
        });

        // No song is left out: 0 is not a song id.
        ApiClient.create().artistOtherSongs(artistId, 0).enqueue(new PageCallback<ArrayList<SongResponseModel>>() {
            @Override
            public void success(Response<ArrayList<SongResponseModel>> response) {
                rvSongs.setAdapter(new SongRecyclerAdapter(getActivity(), response.body(), mSongListener));
            }
        });
    }

    /**
     * Same pattern as loadArtist but with two requests, the DJ profile and the DJ albums; no song
     * request is made.
     */
    private void loadDj() {
        ApiClient.create().getDj(artistId).enqueue(new PageCallback<DjResponseModel>() {
            @Override
            public void success(Response<DjResponseModel> response) {
                DjResponseModel dj = response.body();
                tvArtistName.setText(dj.name);
                loadImage(dj.getImage());
            }
        });

        ApiClient.create().getDjAlbums(artistId).enqueue(new PageCallback<ArrayList<AlbumDjResponseModel>>() {
            @Override
            public void success(Response<ArrayList<AlbumDjResponseModel>> response) {
                // DJ albums come as AlbumDjResponseModel, so they need their own adapter, though
                // taps go through the same channel listener.
                rvAlbums.setAdapter(new AlbumDjRecyclerAdapter(getActivity(), mListener, response.body()));
            }
        });
    }

    /**
     * The page's requests all answer errors alike: client and server errors are shown, the rest
     * leave the page as it is.
     */
    private abstract class PageCallback<T> extends ErrorHandlingAdapter.MyCallback<T> {
        /**
         * Client errors arrive with a parsed ErrorModel and are shown with the fragment's activity
         * as context.
         */
        @Override
        public void clientError(Response<?> response, ErrorModel errorModel) {
            ErrorHandlingHelper.showErrors(errorModel, getActivity());
        }

        @Override
        public void unauthenticated(Response<?> response) {

        }

        /**
         * Server errors have no parsed body, so the raw response is passed for display.
         */
        @Override
        public void serverError(Response<?> response) {
            ErrorHandlingHelper.showErrors(response, getActivity());
        }

        @Override
        public void networkError(IOException e) {

        }

        @Override
        public void unexpectedError(Throwable t) {

        }
    }

    /**
     * Loads the picture as a circle. The placeholder stays while loading and when there is none.
     */
    private void loadImage(String image) {
        // asBitmap makes Glide hand setResource a Bitmap that can be wrapped in a
        // RoundedBitmapDrawable. CenterCrop scales the picture to fill the view and trims the
        // overflow before rounding, so the circle has no empty edges. DiskCacheStrategy.ALL keeps
        // both the source and the transformed result on disk.
        Glide.with(getActivity())
                .asBitmap()
                .load(image)
                .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_artist))
                .into(new BitmapImageViewTarget(ivArtistImage) {
                    // Replaces the plain bitmap Glide would set with a circular drawable built
                    // from it; setCircular makes the corner radius half the smaller side, so a
                    // square picture becomes a full circle.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivArtistImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}

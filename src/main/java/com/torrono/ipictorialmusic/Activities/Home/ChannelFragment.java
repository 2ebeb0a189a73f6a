/*
 * Shows one playlist, album or DJ album and its songs, fetched by the id and type that newInstance
 * puts in the fragment arguments. onCreate copies the arguments into fields, and onCreateView
 * binds the views through setUpViews. initializeChannel then starts one request chosen by the
 * type. Its success callback fills the banner, stores the model and songs, and attaches a
 * SongRecyclerAdapter. Save and play do nothing until that adapter exists. The like buttons reach
 * the library endpoints only for albums, and the host activity must implement both listener
 * interfaces.
 */
package com.torrono.ipictorialmusic.Activities.Home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.torrono.ipictorialmusic.Utilities.Utils;
import com.torrono.ipictorialmusic.Widgets.SongRecyclerAdapter;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.BaseResponseModel;
import com.torrono.ipictorialmusic.models.response.ChannelResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class ChannelFragment extends Fragment {
    /**
     * channelType is compared with these three values in setUpViews and initializeChannel. With
     * any other value, for example 3, both hearts only vibrate and no request is made, so the
     * screen stays empty.
     */
    private static final int PLAYLIST_TYPE = 0;
    private static final int ALBUM_TYPE = 1;
    private static final int ALBUM_DJ_TYPE = 2;

    private static final String TAG = "ChannelFragment";
    /**
     * newInstance writes these keys and onCreate reads them. If the two sides disagree, getInt
     * finds no key and returns 0, so the fragment acts as a playlist with id 0.
     */
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private static final String ARG_CHANNEL_TYPE = "channelType";
    /**
     * Stays 0 when the fragment has no arguments. For playlists an id of 0 means no request is
     * sent, but the album and DJ album branches still send a request with 0.
     */
    private int playlistOrAlbumId;
    private int channelType; //0 means it is a playlist, 1 means it is an album, 2 means it is a DJ album

    private CustomListener.OnChannelSelectedListener mListener;
    private CustomListener.OnSongSelectedListener mSongListener;

    private RecyclerView mRecyclerView;

    private ImageView ivChannelIcon;
    private ImageView ivBackgroundImage;
    private TextView tvChannelName;
    private TextView tvChannelCreator;
    private ImageView btnPlay;
    private ImageView btnSave;
    private ImageView dislikeButton;
    private ImageView likeButton;
    private LinearLayout llTracklist;
    private RelativeLayout rlChannelBanner;

    private SongRecyclerAdapter adapter;

    /**
     * Set in a success callback to the list held by the response model. The same list reference is
     * given to the adapter and later placed in the tracklist that saveToMyCollection sends.
     */
    public ArrayList<SongResponseModel> songs;
    /**
     * Each success callback sets only the field that matches channelType, so at most one of
     * playlist, album and albumDj is non-null. saveToMyCollection relies on this to pick the name.
     */
    private PlaylistResponseModel playlist;
    private AlbumResponseModel album;
    private AlbumDjResponseModel albumDj;
    private ChannelResponseModel channel;

    public ChannelFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param playlistOrAlbumId Id of the playlist or album.
     * @param channelType Channel type.
     * @return A new instance of fragment ChannelFragment.
     */
    public static ChannelFragment newInstance(int playlistOrAlbumId, int channelType) {
        // The id and type are stored in the arguments Bundle and not in fields. The system
        // rebuilds fragments through the empty constructor, and only the arguments come back.
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PLAYLIST_ID, playlistOrAlbumId);
        args.putInt(ARG_CHANNEL_TYPE, channelType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, so both fields keep the
        // default 0. For example, channelType 0 with id 0 takes the playlist branch, fails its id
        // check, and loads nothing.
        if (getArguments() != null) {
            playlistOrAlbumId = getArguments().getInt(ARG_PLAYLIST_ID);
            channelType = getArguments().getInt(ARG_CHANNEL_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel, container, false);

        // setUpViews runs here, so every view field is assigned before initializeChannel starts
        // the request whose callback writes to those views.
        setUpViews(view);
        return view;
    }

    /**
     * The order matters: views and listeners are bound first and initializeChannel comes last. A
     * callback that ran before the fields were set would dereference null views.
     */
    public void setUpViews(View view) {
        //top banner
        tvChannelName = view.findViewById(R.id.channel_name);
        tvChannelCreator = view.findViewById(R.id.channel_owner);
        ivChannelIcon = view.findViewById(R.id.channel_icon);
        ivBackgroundImage = view.findViewById(R.id.background_image);
        btnPlay = view.findViewById(R.id.play_playlist);
        btnSave = view.findViewById(R.id.add_playlist);
        // Save and play are wired for every channel type. Both methods return early while adapter
        // is null, that is, until a load succeeds.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    saveToMyCollection();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    playPlaylist();
            }
        });

        llTracklist = view.findViewById(R.id.channel_tracklist);
        rlChannelBanner = view.findViewById(R.id.channel_banner);

        //recycler view
        mRecyclerView = view.findViewById(R.id.recyclerview);
        // The RecyclerView needs a layout manager to lay out any rows. Setting it here, before the
        // callback attaches the adapter, means the list appears as soon as data arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        //buttons
        dislikeButton = view.findViewById(R.id.dislike_heart);
        likeButton = view.findViewById(R.id.like_heart);
        // This branch is decided once, from the channelType read in onCreate. Only ALBUM_TYPE
        // connects the hearts to the library calls. Types 0 and 2 take the else branch, where a
        // tap only logs and vibrates.
        if (channelType == ALBUM_TYPE) {
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("testLocation", "yes it's here");
                    Utils.makeVibrate(getActivity());
                    removeAlbumFromLibrary();
                }
            });
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("testLocation", "yes it's here");
                    Utils.makeVibrate(getActivity());
                    addAlbumToLibrary();
                }
            });
        } else {
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("testLocation", "yes it's here 11");
                    Utils.makeVibrate(getActivity());
                }
            });
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("testLocation", "yes it's here 11");
                    Utils.makeVibrate(getActivity());
                }
            });

        }

        // Called last, after every view, listener and the layout manager are in place.
        initializeChannel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces. mSongListener is handed to
        // each SongRecyclerAdapter.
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
        // They are cleared so the detached activity is not kept alive. Adapters built earlier
        // still hold the old mSongListener.
        mListener = null;
        mSongListener = null;
    }

    /**
     * Exactly one endpoint is called, chosen by channelType. Only the playlist branch also loads a
     * background image and turns the icon into a circle. The album branches set a square,
     * center-cropped icon.
     */
    private void initializeChannel() {
        if (channelType == PLAYLIST_TYPE) {
            if (playlistOrAlbumId != 0) {
                // enqueue runs the request off the main thread and reports the result through one
                // of the callback's six methods. In this fragment only clientError and serverError
                // show anything; the other three failure cases do nothing.
                ApiClient.create().getPlaylist(playlistOrAlbumId).enqueue(new ErrorHandlingAdapter.MyCallback<PlaylistResponseModel>() {
                    @Override
                    public void success(Response<PlaylistResponseModel> response) {
                        // Only a successful response reaches this point. The body is used as-is,
                        // so a null body or null user would throw here. An answer that arrives
                        // after the screen was left is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        playlist = response.body();
                        tvChannelName.setText(playlist.name);
                        tvChannelCreator.setText(playlist.user.username);
                        String playlistImage = playlist.getImage();
                        // asBitmap makes Glide hand setResource a Bitmap, which can then be
                        // wrapped in a circular drawable. DiskCacheStrategy.ALL keeps both the
                        // source image and the transformed one, so the second request below can
                        // reuse the source.
                        Glide
                                .with(getActivity())
                                .asBitmap()
                                .load(playlistImage)
                                .apply(RequestOptions.bitmapTransform(new CenterCrop())
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(new BitmapImageViewTarget(ivChannelIcon) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        // This runs when Glide delivers the bitmap, which may be
                                        // after the screen was left, so the view's resources are used.
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(ivChannelIcon.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ivChannelIcon.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                        // The same image is loaded a second time into the background,
                        // center-cropped but not rounded.
                        Glide
                                .with(getActivity())
                                .load(playlistImage)
                                .apply(RequestOptions.bitmapTransform(new CenterCrop())
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(ivBackgroundImage);

                        // songs is assigned before the adapter is built, so the adapter and
                        // saveToMyCollection refer to the same list. The playlist model is also
                        // passed to the adapter.
                        songs = playlist.songs;
                        adapter = new SongRecyclerAdapter(getActivity(), songs, playlist, mSongListener);
                        mRecyclerView.setAdapter(adapter);

                    }

                    @Override
                    public void clientError(Response<?> response, ErrorModel errorModel) {
                        // clientError receives a parsed ErrorModel, while serverError passes the
                        // raw response to a different showErrors overload.
                        ErrorHandlingHelper.showErrors(errorModel, getActivity());
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {

                    }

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
                });
            }
        } else if (channelType == ALBUM_TYPE) {
            // There is no zero-id check here. newInstance(0, ALBUM_TYPE) still requests album 0.
            ApiClient.create().getAlbum(playlistOrAlbumId).enqueue(new ErrorHandlingAdapter.MyCallback<AlbumResponseModel>() {
                @Override
                public void success(Response<AlbumResponseModel> response) {
                    // The same guard as the playlist branch: a response that arrives after the
                    // fragment has left its activity is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    album = response.body();
                    tvChannelName.setText(album.name);
                    tvChannelCreator.setText(album.artist);

                    // The album icon uses no explicit disk cache strategy, and this branch loads
                    // no background image.
                    Glide
                            .with(getActivity())
                            .load(album.getImage())
                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                            .into(ivChannelIcon);

                    songs = album.songs;
                    // album is passed to the adapter as the source of the songs, in the same way
                    // the playlist is passed in the other branch.
                    adapter = new SongRecyclerAdapter(getActivity(), songs, album, mSongListener);
                    mRecyclerView.setAdapter(adapter);

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());

                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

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
            });
        } else if (channelType == ALBUM_DJ_TYPE) {
            // This branch mirrors the album branch, but uses albumDj.dj as the creator line.
            ApiClient.create().getAlbumDj(playlistOrAlbumId).enqueue(new ErrorHandlingAdapter.MyCallback<AlbumDjResponseModel>() {
                @Override
                public void success(Response<AlbumDjResponseModel> response) {
                    if (getActivity() == null) {
                        return;
                    }
                    albumDj = response.body();
                    tvChannelName.setText(albumDj.name);
                    tvChannelCreator.setText(albumDj.dj);

                    Glide
                            .with(getActivity())
                            .load(albumDj.getImage())
                            .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                            .into(ivChannelIcon);

                    songs = albumDj.songs;
                    adapter = new SongRecyclerAdapter(getActivity(), songs, albumDj, mSongListener);
                    mRecyclerView.setAdapter(adapter);
                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());

                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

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
            });
        }
    }

    /**
     * Saves the current channel's name and songs as a new tracklist. A loaded playlist takes
     * precedence, then a loaded DJ album, then the album. As with play, taps before a successful
     * load are ignored.
     */
    private void saveToMyCollection() {
        // adapter is only set inside a success callback, so a null adapter means nothing has
        // loaded yet and there is nothing to save.
        if (adapter == null) {
            return;
        }
        // Only one model is non-null, so this chain picks the loaded one. For ALBUM_TYPE both
        // playlist and albumDj stay null, so album.name is used; for a DJ album, albumDj.name is
        // used.
        String name;
        if (playlist != null) {
             name = playlist.name;
        } else if (albumDj != null) {
             name = albumDj.name;
        } else {
             name = album.name;
        }
        // The new tracklist holds the channel's name and the songs list reference shared with the
        // adapter.
        TrackListResponseModel tracklist = new TrackListResponseModel();
        tracklist.name = name;
        tracklist.songs = songs;

        // The toast appears before the request is sent, so it shows whatever the outcome. Errors
        // that follow are reported separately by clientError and serverError.
        Toast.makeText(getActivity(), "Added " + name + " to your collection",
                Toast.LENGTH_SHORT).show();
        // A successful save produces no further feedback.
        ApiClient.create().createTrackList(tracklist).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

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
        });
    }

    /**
     * album is only set after a successful ALBUM_TYPE load. A tap before then is ignored.
     */
    private void removeAlbumFromLibrary() {
        if (album == null) {
            return;
        }
        // The request is keyed by album.id from the loaded response. The toast below appears only
        // when the request succeeds.
        ApiClient.create().deleteAlbumLibrary(album.id).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {
                Toast.makeText(getActivity(), "Album removed from your library.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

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
        });
    }

    /**
     * A tap before the album has loaded is ignored, as in removeAlbumFromLibrary.
     */
    private void addAlbumToLibrary() {
        if (album == null) {
            return;
        }
        // The same callback pattern as removeAlbumFromLibrary, but calling the add endpoint with
        // the same album.id.
        ApiClient.create().addAlbumLibrary(album.id).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {
                Toast.makeText(getActivity(), "Album added to your Library!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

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
        });
    }

    /**
     * Requires a loaded channel, like saveToMyCollection. The adapter is handed 0 and does the
     * playing itself.
     */
    private void playPlaylist() {
        if (adapter == null) {
            return;
        }
        adapter.playPlaylist(0);
    }
}

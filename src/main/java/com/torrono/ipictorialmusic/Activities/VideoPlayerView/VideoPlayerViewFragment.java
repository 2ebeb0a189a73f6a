/*
 * Plays a video in a VideoView and fills the screen around it with the song's artist card, other
 * songs by that artist, similar artists, a video strip and merchandise, each loaded through an API
 * callback. Two factories store the photo URL, video URL, track index and a mode under FROM, plus
 * either an int id or a Gson JSON song list under the same key; onCreate reads these back
 * according to the mode. onCreateView builds the views, then sets up billing and, for users
 * without the stored premium marker, an interstitial ad. loadTrackList picks the data source from
 * the mode, and every nonzero mode ends in loadSong or loadSongChannel, which set mSong and start
 * the artist, video, other-songs, similar-artist and merch requests. The host activity must
 * implement each listener interface that onAttach casts it to.
 */
package com.torrono.ipictorialmusic.Activities.VideoPlayerView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.Widgets.ArtistRVAdapter;
import com.torrono.ipictorialmusic.Widgets.MerechView;
import com.torrono.ipictorialmusic.Widgets.SongView;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.request.ArtistSubscribeRequestModel;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.BaseResponseModel;
import com.torrono.ipictorialmusic.models.response.MerchandiseResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.VideoResponseModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own interstitial ad listener, through adListener set in onAttach, and as a pause
 * target through OnPauseSongListener, which stops the video.
 */
public class VideoPlayerViewFragment extends Fragment implements InterstitialAdListener,
        CustomListener.OnPauseSongListener {
    private static final String TAG = "VideoPlayerViewFragment";
    /**
     * Values of from that tell loadTrackList where the song list comes from: 1 fetches an album by
     * parentId, 2 a single song and 4 a playlist, while 3, 5, 6 and 7 use the list passed as JSON
     * in the arguments. A from of 0, the default, means there is no song, and any other value
     * falls back to the playlist request.
     */
    public static final int PLAYER_VIEW_ALBUMS = 1;
    public static final int PLAYER_VIEW_SONGS = 2;
    public static final int PLAYER_VIEW_TRACKLIST = 3;
    public static final int PLAYER_VIEW_PLAYLIST = 4;
    public static final int PLAYER_VIEW_RECENTLY_PLAYED = 5;
    public static final int PLAYER_VIEW_VOICE_SEARCH = 6;
    public static final int PLAYER_VIEW_AUTOPILOT = 7;
    /**
     * Product id used both to start the subscription flow and to recognise the premium purchase in
     * the billing callbacks.
     */
    private final String SKU_PREMIUM = "1";
    /**
     * Marker written under the premium key in preferences; isBoughtPremium only counts a stored
     * value equal to this one.
     */
    private final String isBoughtString = "huiefhadfjadf";
    private final String MY_PREFS_NAME = "MY_PREFS_NAME";
    /**
     * Set to this fragment in onAttach, which runs before onCreateView, so it is in place when
     * loadInterstitialAd registers it.
     */
    public InterstitialAdListener adListener;
    private AdView adView;
    public TextView other_album_label;
    Handler seekHandler = new Handler();
    VideoView simpleVideoView;
    int displayWidth;
    public ArrayList<MerchandiseResponseModel> merechs;
    public LinearLayout merechLayout;
    public HorizontalScrollView merech_list_scroll;
    public TextView video_title;
    /**
     * Starts empty so the completion listener can loop over it before the video request answers;
     * initializeVideo replaces it with the response list.
     */
    public ArrayList<VideoResponseModel> videos = new ArrayList<>();
    public LinearLayout videoLayout;
    public HorizontalScrollView video_list_scroll;
    public TextView subscribeArtistName;
    public TextView subscribeArtistSubsribers;
    public TextView subscribeArtistSubscribe;
    public ImageView subscribeArtistImage;
    public LinearLayout otherSongsLayout;
    public TextView tvOtherSongsLabel;
    public CustomListener.OnVideoSelectedListener vListener;
    private String videoUrl;
    private String photoUrl;
    private CustomListener.OnSongSelectedListener mSongListener;
    private CustomListener.OnSongLoadedListener mListener;
    /**
     * Mode chosen by the factory; stays 0 when there are no arguments, which loadTrackList treats
     * as video only.
     */
    public int from = 0;
    protected Activity mActivity;
    /**
     * Index into the song list of the song that goes with this video; loadSong reads the list at
     * this index, so it must be below the list size.
     */
    public int currentSongPosition;
    /**
     * Album, song or playlist id for the modes that fetch their list; 0 when absent, and
     * initializeVideo then always requests videos.
     */
    public int parentId;
    /**
     * Song list either parsed from the arguments in onCreate or filled by the album, song or
     * playlist request; loadSong copies its reference into tracklist.
     */
    public ArrayList<SongResponseModel> tracklistIds;
    public ArrayList<SongResponseModel> tracklist;
    public SongResponseModel mSong;
    public ArrayList<SongResponseModel> songs;
    private ArrayList<AlbumResponseModel> albums;
    ArrayList<ArtistResponseModel> similarArtist = new ArrayList<>();
    public RecyclerView similarArtistListRV;
    ArtistRVAdapter localArtistAdapter;
    CustomListener.OnWidgetSelectedListener mWidgetListener;
    BillingProcessor bp;
    private InterstitialAd interstitialAd;
    private SeekBar seekbar;
    private View progressLine;
    private int streamCount;
    private String channelName;
    /**
     * Same list object as tracklistIds in the JSON-argument modes, otherwise null; handed to each
     * video widget.
     */
    public ArrayList<SongResponseModel> channelSongs;
    /**
     * One key carries two types: an int id from the first factory and a JSON string from the
     * second.
     */
    private static final String ARG_PARENT_ID = "parentId";
    private static final String ARG_PHOTO_URL = "ARG_PARAM1";
    private static final String ARG_VIDEO_URL = "ARG_PARAM2";
    private int subscribers;
    private static final String ARG_TRACK_INDEX = "trackIndex";

    public VideoPlayerViewFragment() {

    }

    /**
     * Builds the fragment for modes whose song list is fetched by id: parentId goes in as an int
     * under the shared key, and index selects the song once the list is loaded.
     */
    public static VideoPlayerViewFragment newInstance(String photoUrl, String videoUrl, int index, int parentId, int from) {
        VideoPlayerViewFragment fragment = new VideoPlayerViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putInt(ARG_PARENT_ID, parentId);
        args.putInt(ARG_TRACK_INDEX, index);
        args.putInt("FROM", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for modes that already hold the songs: Gson serialises the list into the
     * parentId key so it fits in the Bundle, and onCreate parses it back only for modes 3, 5, 6
     * and 7.
     */
    public static VideoPlayerViewFragment newInstance(String photoUrl, String videoUrl, int index, List<SongResponseModel> channelSongModels, int from) {
        VideoPlayerViewFragment fragment = new VideoPlayerViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_PARENT_ID, new Gson().toJson(channelSongModels));
        args.putInt(ARG_TRACK_INDEX, index);
        args.putInt("FROM", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photoUrl = getArguments().getString(ARG_PHOTO_URL);
            videoUrl = getArguments().getString(ARG_VIDEO_URL);
            from = getArguments().getInt("FROM");
            Log.e("tracklist from", "" + from);
            // Modes outside this set come from the id factory, so the key is read as an int.
            if (from != PLAYER_VIEW_TRACKLIST &&
                    from != PLAYER_VIEW_RECENTLY_PLAYED &&
                    from != PLAYER_VIEW_VOICE_SEARCH &&
                    from != PLAYER_VIEW_AUTOPILOT) {
                currentSongPosition = getArguments().getInt(ARG_TRACK_INDEX);
                try {
                    // Bundle.getInt gives 0 when the key holds a string, and the catch sets the
                    // same 0, so parentId is 0 whenever no int id was stored.
                    parentId = getArguments().getInt(ARG_PARENT_ID);
                } catch (Exception e2) {
                    parentId = 0;
                }
            } else {
                String jsonSongs = getArguments().getString(ARG_PARENT_ID);
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // SongResponseModel items rather than maps.
                Type type = new TypeToken<ArrayList<SongResponseModel>>() {
                }.getType();
                tracklistIds = channelSongs = new Gson().fromJson(jsonSongs, type);
                Log.e("tracklist from", "" + from);
                Log.e("tracklist", "" + tracklistIds.size());
                currentSongPosition = getArguments().getInt(ARG_TRACK_INDEX);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video_player_view, container, false);
        setUpViews(rootView);
        settingUpPurchase();
        // Registers a test device hash with the ads library so that device is served test ads.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Users whose preferences hold the premium marker get no interstitial.
        if (!isBoughtPremium()) {
            loadInterstitialAd();
        }

        return rootView;
    }

    /**
     * Binds the views, starts the video and calls loadTrackList last, because modes that need no
     * request call loadSong at once and it writes to the labels and layouts bound above.
     */
    private void setUpViews(View rootView) {
        tvOtherSongsLabel = rootView.findViewById(R.id.other_songs_label);
        simpleVideoView = rootView.findViewById(R.id.simpleVideoView);
        // videoUrl comes from the arguments; start is called right away and playback begins once
        // the URI is prepared.
        simpleVideoView.setVideoURI(Uri.parse(videoUrl));

//Creating MediaController
        MediaController mediaController = new MediaController(getContext());
        simpleVideoView.setMediaController(mediaController);

//Starting VideoView
        simpleVideoView.start();
        // Resizes the view to the video's aspect ratio once the size is known: a 1920x1080 video
        // in a view 1080 pixels wide gives a proportion of 0.5625 and a height of 607.
        simpleVideoView.setOnPreparedListener(mediaPlayer -> {
            float videoProportion = (float) mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();
            int screenWidth = simpleVideoView.getWidth();
            int screenHeight = simpleVideoView.getHeight();

            android.view.ViewGroup.LayoutParams lp = simpleVideoView.getLayoutParams();

            // getWidth() is already in pixels, so the height needs no conversion
            lp.height = (int) (screenWidth*videoProportion);

            simpleVideoView.setLayoutParams(lp);
        });
        // Plays the entry of the fetched video list after the one whose URL matches the finished
        // video; after the last entry it leaves the screen through back navigation, and if no URL
        // matches nothing happens.
        simpleVideoView.setOnCompletionListener(mediaPlayer -> {
            for (int i = 0; i < videos.size(); i++) {
                Log.e("testtest2i",videos.get(i).getVideo());
                Log.e("testtest2",videoUrl);
                if (videos.get(i).getVideo().equals(videoUrl)) {
                    // With 3 videos and the match at index 2, i becomes 3, equals the size and the
                    // screen closes; a match at index 0 moves on to index 1.
                    i++;
                    if (videos.size() ==i){
                        getActivity().onBackPressed();
                        break;
                    }
                    // videoUrl is updated so the next completion finds this new video in the list.
                    videoUrl = videos.get(i).getVideo();
                    simpleVideoView.setVideoURI(Uri.parse(videoUrl));
                    simpleVideoView.start();
                    break;
                }
            }

        });



        subscribeArtistName = rootView.findViewById(R.id.subscribeArtistName);
        subscribeArtistSubsribers = rootView.findViewById(R.id.subscribeArtistSubsribers);
        subscribeArtistSubscribe = rootView.findViewById(R.id.subscribeArtistSubscribe);
        subscribeArtistImage = rootView.findViewById(R.id.subscribeArtistImage);
        tvOtherSongsLabel = rootView.findViewById(R.id.other_songs_label);
        otherSongsLayout = rootView.findViewById(R.id.other_songs_list);
        merechLayout = rootView.findViewById(R.id.merech_list);
        merech_list_scroll = rootView.findViewById(R.id.merech_list_scroll);
        videoLayout = rootView.findViewById(R.id.video_list);
        video_title = rootView.findViewById(R.id.video_title);
        video_list_scroll = rootView.findViewById(R.id.video_list_scroll);
        similarArtistListRV = rootView.findViewById(R.id.similar_artist_list);
        other_album_label = rootView.findViewById(R.id.other_album_label);
        loadTrackList();
    }


    @Override
    public void onAdLoaded(Ad ad) {
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (!isBoughtPremium()) {
            bp.subscribe(getActivity(), SKU_PREMIUM);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Creates the billing processor with a handler that records premium when SKU_PREMIUM is bought
     * or found among restored managed products; initialize starts its connection to the billing
     * service.
     */
    private void settingUpPurchase() {

        bp = new BillingProcessor(this.getActivity(), "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                Log.i(TAG, "onProductPurchased: puchased");
                if (productId.equals(SKU_PREMIUM)) {
                    saveBoughtPremium();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Only managed products can set premium here; owned subscriptions are only logged.
                for (String sku : bp.listOwnedProducts()) {
                    Log.d(">>purchase", "Owned Managed Product: " + sku);
                    if (sku.equals(SKU_PREMIUM)) {
                        saveBoughtPremium();
                    }
                }
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d(">>purchase", "Owned Subscription: " + sku);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                Log.i(">>error", "onBillingInitialized: initialised");
            }
        });
        bp.initialize();
    }

    /**
     * Writes the premium marker locally first and then reports the purchase to the server; the
     * early return means a device that already has the marker makes no second server call. Client
     * and server errors are shown to the user, other failures are ignored and the local marker
     * stays.
     */
    private void saveBoughtPremium() {
        if (isBoughtPremium()) {
            return;
        }
        savePremiumInSP();
        ApiClient.create().saveBoughtPilotInApp().enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * apply writes the marker asynchronously; isBoughtPremium reads the same preferences file and
     * key.
     */
    private void savePremiumInSP() {
        SharedPreferences sp = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("premium", isBoughtString);
        editor.apply();
    }

    /**
     * The value is null when the key was never written, so a fresh install counts as not premium,
     * as does any stored value other than the marker.
     */
    private boolean isBoughtPremium() {
        SharedPreferences sp = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String isPremium = sp.getString("premium", null);
        return isPremium != null && isPremium.equals(isBoughtString);
    }


    /**
     * Registers adListener, which onAttach set to this fragment, so onAdLoaded and
     * onInterstitialDismissed here receive the ad events.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), "YOUR_PLACEMENT_ID");

        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();

    }


    /**
     * Fetches the current song's artist and fills the subscribe card with a circular image, name,
     * subscriber count and a subscribe toggle. It needs mSong set, so it runs only from loadSong
     * and loadSongChannel; answers arriving after detach are dropped.
     */
    private void updateArtist() {
        ApiClient.create().getArtist(mSong.artistId).enqueue(new ErrorHandlingAdapter.MyCallback<ArtistResponseModel>() {
            @Override
            public void success(Response<ArtistResponseModel> response) {
                if (getActivity() == null) {
                    return;
                }
                final ArtistResponseModel artist = response.body();
                // Glide loads a bitmap, centre-crops it and caches on disk; setResource is
                // overridden to wrap the bitmap in a circular drawable before showing it.
                Glide.with(getContext())
                        .asBitmap()
                        .load(artist.getImage())
                        .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(new BitmapImageViewTarget(subscribeArtistImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(subscribeArtistImage.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                subscribeArtistImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                subscribeArtistName.setText(artist.name);
                // Joining with an empty string makes the count text; passing the int alone would
                // be taken as a string resource id.
                subscribeArtistSubsribers.setText(artist.subscribers + "");
                // Casts the host activity to the artist listener, an interface onAttach does not
                // check.
                subscribeArtistImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomListener.OnArtistSelectedListener) getActivity()).onArtistSelected(artist.id);
                    }
                });
                // Sets the first button label from the server flag; the click handler below then
                // treats the label as the current state.
                checkIsSubscribed(artist);


                subscribeArtistSubscribe.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        TextView subscribeButton = (TextView) v;

                        // The change shows at once: label and local count move before the request
                        // answers, so 120 subscribers becomes 121 on subscribe and returns to 120
                        // on unsubscribe.
                        if (subscribeButton.getText().equals("UNSUBSCRIBE")) {
                            updateUnSubscribers(artist);
                            subscribeArtistSubscribe.setText("SUBSCRIBE");
                            subscribeArtistSubsribers.setText(String.valueOf(--artist.subscribers));
                        } else {
                            updateSubscribers(artist);
                            subscribeArtistSubscribe.setText("UNSUBSCRIBE");
                            subscribeArtistSubsribers.setText(String.valueOf(++artist.subscribers));
                        }

                    }


                });
            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {

            }

            @Override
            public void serverError(Response<?> response) {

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
     * Sends the unsubscribe request by artist id; the caller has already updated the screen, so
     * success needs no action.
     */
    public void updateUnSubscribers(ArtistResponseModel artistModel) {
        ApiClient.create().unsubscribeArtist(artistModel.id).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * Wraps the artist id in a request model for the subscribe call; as with unsubscribe, the
     * caller has already changed the label and count.
     */
    public void updateSubscribers(ArtistResponseModel artistModel) {
        ArtistSubscribeRequestModel subscribeModel = new ArtistSubscribeRequestModel(artistModel.id);
        ApiClient.create().subscribeArtist(subscribeModel).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * A flag of 1 means already subscribed, so the button offers unsubscribing; any other value
     * shows SUBSCRIBE.
     */
    public void checkIsSubscribed(ArtistResponseModel artistModel) {
        if (artistModel.isSubscribed == 1) {
            subscribeArtistSubscribe.setText("UNSUBSCRIBE");
        } else {
            subscribeArtistSubscribe.setText("SUBSCRIBE");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivity = activity;
            mListener = (CustomListener.OnSongLoadedListener) activity;
            mSongListener = (CustomListener.OnSongSelectedListener) activity;
            adListener = this;
            mWidgetListener = (CustomListener.OnWidgetSelectedListener) activity;
            vListener = (CustomListener.OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mSongListener = null;
        mWidgetListener = null;
        vListener = null;
    }


    @Override
    public void OnPauseSong() {
        simpleVideoView.stopPlayback();
    }


    /**
     * Chooses the song source from the mode. Modes 1, 2 and 4, and any unknown nonzero mode, fetch
     * a list by parentId and call loadSong on success; mode 3 passes the argument list to
     * loadSongChannel; modes 5 to 7 call loadSong at once with that list; mode 0 has no song and
     * shows only videos and merchandise.
     */
    private void loadTrackList() {
        if(from == 0)
        {
            // Without a song the artist-related sections have nothing to show, so they are hidden.
            similarArtistListRV.setVisibility(View.GONE);
            other_album_label.setVisibility(View.GONE);
            otherSongsLayout.setVisibility(View.GONE);
            tvOtherSongsLabel.setVisibility(View.GONE);
            initializeVideo();
            getMerch();
        }
        else if (from == PLAYER_VIEW_ALBUMS) {

            ApiClient.create().getAlbum(parentId).enqueue(new ErrorHandlingAdapter.MyCallback<AlbumResponseModel>() {
                @Override
                public void success(Response<AlbumResponseModel> response) {
                    // An empty album stops here, leaving the song sections unfilled, because
                    // loadSong would index into the list.
                    if (response.body() == null || response.body().songs == null || response.body().songs.size() == 0)
                        return;
                    tracklistIds = response.body().songs;
                    // The album name is read from the first song.
                    channelName = tracklistIds.get(0).album;
                    loadSong();
                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
        } else if (from == PLAYER_VIEW_SONGS) {


            ApiClient.create().getSong(parentId).enqueue(new ErrorHandlingAdapter.MyCallback<SongResponseModel>() {
                @Override
                public void success(Response<SongResponseModel> response) {
                    SongResponseModel song = response.body();
                    if (song == null)
                        return;
                    // A single song becomes a one-item list, and loadSong then reads index
                    // currentSongPosition, which must be 0 for this mode.
                    tracklistIds = new ArrayList<>();
                    tracklistIds.add(song);
                    channelName = song.title;
                    loadSong();
                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
        } else if (from == PLAYER_VIEW_TRACKLIST) {
            // The list was parsed in onCreate; this path skips loadSong's activity check because
            // it runs synchronously from onCreateView.
            loadSongChannel(tracklistIds);

        } else if (from == PLAYER_VIEW_PLAYLIST) {
            ApiClient.create().getPlaylist(parentId).enqueue(new ErrorHandlingAdapter.MyCallback<PlaylistResponseModel>() {
                @Override
                public void success(Response<PlaylistResponseModel> response) {
                    PlaylistResponseModel playlist = response.body();
                    if (playlist == null)
                        return;
                    tracklistIds = playlist.songs;
                    channelName = playlist.name;
                    loadSong();
                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
        } else if (from == PLAYER_VIEW_RECENTLY_PLAYED) {
            // Modes 5, 6 and 7 already have their list from the arguments, so loadSong runs
            // without a request.
            loadSong();
        } else if (from == PLAYER_VIEW_VOICE_SEARCH) {
            loadSong();
        } else if (from == PLAYER_VIEW_AUTOPILOT) {
            loadSong();
        } else {
            // Any other nonzero mode is handled like a playlist.
            ApiClient.create().getPlaylist(parentId).enqueue(new ErrorHandlingAdapter.MyCallback<PlaylistResponseModel>() {
                @Override
                public void success(Response<PlaylistResponseModel> response) {
                    PlaylistResponseModel playlist = response.body();
                    if (playlist == null)
                        return;
                    tracklistIds = playlist.songs;
                    channelName = playlist.name;
                    loadSong();
                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * Requests artists similar to the current song's artist, sending both song id and artist id,
     * and shows them in a horizontal RecyclerView whose adapter also receives mWidgetListener.
     */
    private void loadSimilarArtistSongs() {
        ApiClient.create().getSimilarArtist(mSong.id, mSong.artistId).enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<ArtistResponseModel>>() {
            @Override
            public void success(Response<ArrayList<ArtistResponseModel>> response) {
                localArtistAdapter = new ArtistRVAdapter(getActivity(), mWidgetListener, response.body());
                similarArtistListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                similarArtistListRV.setAdapter(localArtistAdapter);
            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * Takes the song at currentSongPosition, tells the host through onSongLoaded and starts the
     * artist, video, other-songs and similar-artist loads; merchandise loads only when the song's
     * merch flag is 1, otherwise its sections are hidden. mSong must be set first because
     * updateArtist and every later call read it.
     */
    private void loadSong() {
        // a song answer that comes after the screen was left is dropped
        if (getActivity() == null) {
            return;
        }
        tracklist = tracklistIds;
        // Throws when the position is outside the list, for example position 3 in a 3-song list.
        mSong = tracklist.get(currentSongPosition);
        tvOtherSongsLabel.setText("Other Songs By " + mSong.artist);
        mListener.onSongLoaded(tracklist, currentSongPosition);
        updateArtist();

        Log.e("merech", "run");
        if (mSong.merch == 1) {
            merechLayout.setVisibility(View.VISIBLE);
            merech_list_scroll.setVisibility(View.VISIBLE);
            getMerch();
            Log.e("merech", "yes");
        } else {
            merechLayout.setVisibility(View.GONE);
            merech_list_scroll.setVisibility(View.GONE);
            Log.e("merech", "no");

        }
        initializeVideo();
        initializeChannel();
        loadSimilarArtistSongs();

    }

    /**
     * Runs the same steps as loadSong for a list given directly, without the activity check.
     */
    private void loadSongChannel(ArrayList<SongResponseModel> songs) {
        tracklist = songs;
        mSong = tracklist.get(currentSongPosition);
        tvOtherSongsLabel.setText("Other Songs By " + mSong.artist);
        mListener.onSongLoaded(tracklist, currentSongPosition);
        updateArtist();

        Log.e("merech", "run");
        if (mSong.merch == 1) {
            merechLayout.setVisibility(View.VISIBLE);
            merech_list_scroll.setVisibility(View.VISIBLE);
            getMerch();
            Log.e("merech", "yes");
        } else {
            merechLayout.setVisibility(View.GONE);
            merech_list_scroll.setVisibility(View.GONE);
            Log.e("merech", "no");

        }
        initializeVideo();
        initializeChannel();
        loadSimilarArtistSongs();
    }




    /**
     * Fetches other songs for the current artist, sending the artist id and song id, and
     * constructs one SongView per song with otherSongsLayout and mSongListener.
     */
    private void initializeChannel() {

        ApiClient.create().artistOtherSongs(mSong.artistId, mSong.id).enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<SongResponseModel>>() {
            @Override
            public void success(Response<ArrayList<SongResponseModel>> response) {
                if (getActivity() == null) {
                    return;
                }
                songs = response.body();
                for (int i = 0; i < songs.size(); i++) {
                    new SongView(getActivity(), otherSongsLayout,
                            mSongListener,
                            songs.get(i));
                }

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
     * Requests the video list when there is no parent id, no song yet, or the song's video flag is
     * 1; otherwise the video section is hidden. The fetched list also drives the completion
     * listener in setUpViews.
     */
    private void initializeVideo() {
        if (parentId == 0 ||mSong == null || mSong.video == 1) {
            ApiClient.create().getVideos().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<VideoResponseModel>>() {
                @Override
                public void success(Response<ArrayList<VideoResponseModel>> response) {
                    if (getActivity() == null) {
                        return;
                    }
                    videos = response.body();

                    // A missing or empty list hides the section, and videos is left null or empty
                    // for the completion listener.
                    if (videos == null || videos.size() == 0) {
                        videoLayout.setVisibility(View.GONE);
                        video_list_scroll.setVisibility(View.GONE);
                        video_title.setVisibility(View.GONE);
                        return;
                    }
                    videoLayout.setVisibility(View.VISIBLE);
                    video_list_scroll.setVisibility(View.VISIBLE);
                    video_title.setVisibility(View.VISIBLE);



                    for (int i = 0; i < videos.size(); i++) {
                        // The widget class is written with its full name because
                        // android.widget.VideoView is imported under the same simple name; each
                        // item receives this fragment together with the position, parent id, song
                        // list and mode.
                        new com.torrono.ipictorialmusic.Widgets.VideoView(getActivity(), videoLayout,videos.get(i),vListener,VideoPlayerViewFragment.this,currentSongPosition, parentId,channelSongs,from
                        ,false);
                    }
                }

                @Override
                public void unauthenticated(Response<?> response) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel errorModel) {
                    ErrorHandlingHelper.showErrors(errorModel, getActivity());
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
        } else {
            videoLayout.setVisibility(View.GONE);
            video_list_scroll.setVisibility(View.GONE);
            video_title.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches all merchandise and constructs one MerechView per item with merechLayout; used by
     * mode 0 and by songs whose merch flag is 1.
     */
    private void getMerch() {

        ApiClient.create().getMerchandises().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<MerchandiseResponseModel>>() {
            @Override
            public void success(Response<ArrayList<MerchandiseResponseModel>> response) {
                if (getActivity() == null) {
                    return;
                }
                ArrayList<MerchandiseResponseModel> merch = response.body();

                for (int i = 0; i < merch.size(); i++) {
                    new MerechView(getActivity(), merechLayout,
                            merch.get(i)
                    );
                }
            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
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

/*
 * Shows the Autopilot channel, a song list fetched at random from the server, and limits how often
 * non-premium users may refresh it. setUpViews wires the header and buttons, then either fetches a
 * new list through loadSong or reuses the list cached in App.savedSongs, depending on canRefresh.
 * Swipe-to-refresh passes through the same gate. canRefresh keeps a one-hour window and a refresh
 * count in the "refreshShared" preferences, and skips both when the premium marker is stored
 * there. That marker is written from the billing callbacks set up in settingUpPurchase and from
 * the user profile fetched in onViewCreated, while liking and disliking create and delete a server
 * track list built from the current songs.
 */
package com.torrono.ipictorialmusic.Activities.Home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.App;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.Utilities.Utils;
import com.torrono.ipictorialmusic.Widgets.SongTransientRecyclerAdapter;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.model.SettingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.response.BaseResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;
import com.torrono.ipictorialmusic.models.response.UserResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;

public class AutopilotFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    TextView tvChannelName;
    TextView tvChannelCreator;
    ImageView ivChannelIcon;
    ImageView btnPlay;
    ImageView btnSave;
    RecyclerView mRecyclerView;
    /**
     * Stays null until a song list has been bound, which is why the play and save buttons start
     * disabled.
     */
    SongTransientRecyclerAdapter adapter;
    /**
     * The list currently shown; saveToMyCollection also sends it to the server as the track list's
     * songs.
     */
    private ArrayList<SongResponseModel> songs;
    private CustomListener.OnSongSelectedListener mSongListener;
    /**
     * Server id of the track list created by the latest like; 0 means none, which the dislike
     * handler treats as not liked.
     */
    private int newTrackList = 0;
    private String SHARED_PREFS_SONGS = "SHARED_PREFS_SONGS";
    protected Activity mActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Preferences file holding the premium marker, the refresh count and the start of the current
     * refresh window.
     */
    private static final String MY_PREFS_NAME = "refreshShared";
    private int COUNTER_SHUFFLE;

    //Premium
    private BillingProcessor bp;
    /**
     * Product id matched in the purchase callbacks and requested by canRefresh once the refresh
     * limit is reached.
     */
    private String SKU_PREMIUM = "torrono_autopilot";
    public static AutopilotFragment newInstance() {
        return new AutopilotFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_autopilot, container, false);
        setUpViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Billing is set up before the profile request. The profile then decides the local flag:
        // autopilot == 1 stores premium, and any other value clears it, overriding what billing
        // stored.
        settingUpPurchase();
        ApiClient.create().getMe().enqueue(new ErrorHandlingAdapter.MyCallback<UserResponseModel>() {
            @Override
            public void success(Response<UserResponseModel> response) {
                SettingHelper.getInstance().saveUserResponseModel(response.body());
                if (response.body().autopilot == 1){
                    saveBoughtPremium();
                }
                else
                    saveBoughtPremiumFalse();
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

    public void setUpViews(View rootView)
    {
        tvChannelName = rootView.findViewById(R.id.channel_name);
        tvChannelCreator = rootView.findViewById(R.id.channel_owner);
        ivChannelIcon = rootView.findViewById(R.id.channel_icon);
        btnPlay = rootView.findViewById(R.id.play_playlist);
        btnSave = rootView.findViewById(R.id.add_playlist);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        tvChannelName.setText("Autopilot");
        tvChannelCreator.setText("torroNo");

        Bitmap myBitmap = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_autopilot);
        RoundedBitmapDrawable roundedIcon = RoundedBitmapDrawableFactory.create(getActivity().getResources(), myBitmap);
        roundedIcon.setCircular(true);
        ivChannelIcon.setImageDrawable(roundedIcon);
        ivChannelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btnPlay.setEnabled(false);
        btnSave.setEnabled(false);

        btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                saveToMyCollection();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                playPlayList();
            }
        });

        // Opening the screen passes through canRefresh just as a swipe does, so it uses up a
        // refresh. When a refresh is refused, the list cached by an earlier load is shown. If
        // nothing is cached, a fetch happens anyway so the screen is not left empty.
        if (canRefresh())
            loadSong();
        else{
            ArrayList<SongResponseModel> tempSongs = fetchSongList();
            if (tempSongs != null){
                Log.d("tempSongs","it's not null");
                songs = tempSongs;
                adapter = new SongTransientRecyclerAdapter(getActivity(), songs, mSongListener, VideoPlayerViewFragment.PLAYER_VIEW_AUTOPILOT);
                mRecyclerView.setAdapter(adapter);
                btnPlay.setEnabled(true);
                btnSave.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            else{
                Log.d("tempSongs","it's null");
                loadSong();
            }
        }


        final ImageView dislikeHeart = rootView.findViewById(R.id.dislike_heart);
        final ImageView likeHeart = rootView.findViewById(R.id.like_heart);

        dislikeHeart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d("testLocation", "yes it's here 2");
                Utils.makeVibrate(getActivity());
                // A like in this fragment instance sets the id, and a successful delete resets it
                // to 0.
                if (newTrackList == 0){
                    Toast.makeText(getActivity(), "Album hasn't been liked yet!", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getActivity(), "Album removed from library!", Toast.LENGTH_SHORT).show();
                    ApiClient.create().deleteTrackList(newTrackList).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
                        @Override
                        public void success(Response<BaseResponseModel> response) {
                            // Reset so that a second dislike shows the not-liked toast instead of
                            // deleting the same id again.
                            newTrackList = 0;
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
        });

        likeHeart.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Log.d("testLocation", "yes it's here 2");
                Utils.makeVibrate(getActivity());
                // Each like posts a new track list, and newTrackList keeps only the id from the
                // latest success.
                saveToMyCollection();
            }
        });

    }

    @Override
    public void onRefresh() {
    // When allowed, the spinner is shown for the fetch. Otherwise the spinner the gesture started
    // is stopped, and canRefresh has already shown a toast with the reason.
    if (canRefresh()){
        mSwipeRefreshLayout.setRefreshing(true);
        loadSong();
    }
    else{
        mSwipeRefreshLayout.setRefreshing(false);
    }
    }

    private void loadSong()
    {
        // Every callback branch dismisses this dialog together with the swipe spinner, so neither
        // stays up after a failure.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Shuffling torroNo Autopilot");
        progress.show();
        ApiClient.create().getRandom().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<SongResponseModel>>() {
            @Override
            public void success(Response<ArrayList<SongResponseModel>> response) {
                songs = response.body();
                // Cached so that a recreated view can show the same list without using up a
                // refresh.
                saveSongs(songs);
                adapter = new SongTransientRecyclerAdapter(getActivity(), songs, mSongListener, VideoPlayerViewFragment.PLAYER_VIEW_AUTOPILOT);
                mRecyclerView.setAdapter(adapter);
                btnPlay.setEnabled(true);
                btnSave.setEnabled(true);
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void unauthenticated(Response<?> response) {
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
                ErrorHandlingHelper.showErrors(errorModel, getActivity());
            }
            @Override
            public void serverError(Response<?> response) {
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
                ErrorHandlingHelper.showErrors(response, getActivity());

            }
            @Override
            public void networkError(IOException e) {
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void unexpectedError(Throwable t) {
                progress.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Keeps the list in the static App.savedSongs, so it outlives this fragment and its views.
     */
    public void saveSongs(ArrayList<SongResponseModel> songsRaw)
    {
        App.savedSongs = songsRaw;
    }

    /**
     * setUpViews treats a null result as nothing cached and fetches instead.
     */
    public ArrayList<SongResponseModel> fetchSongList()
    {
        return App.savedSongs;
    }


    /**
     * Stores the host as mActivity, which is used for billing and toasts, and as the song listener
     * passed to each adapter. A host that does not implement the listener fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            mActivity = activity;
            this.mSongListener = (CustomListener.OnSongSelectedListener)activity;
        }catch (final ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onDetach(){
        super.onDetach();
        // Adapters created after detaching receive a null listener.
        this.mSongListener = null;
    }


    private void saveToMyCollection()
    {
        TrackListResponseModel trackList = new TrackListResponseModel();
        // The name comes from the header text, which setUpViews sets to "Autopilot".
        trackList.name = tvChannelName.getText().toString();
        trackList.songs = songs;

        // The toast appears before the request finishes, so it shows even if the save later fails.
        Toast.makeText(getActivity(), "Added "+tvChannelName.getText().toString()+" to your collection", Toast.LENGTH_SHORT).show();

        ApiClient.create().createTrackList(trackList).enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
            @Override
            public void success(Response<BaseResponseModel> response) {
                // Remembered so that the dislike button can delete this track list.
                newTrackList = response.body().id;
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

    private void playPlayList() {
        // Starts playback at the first song of the bound list.
        adapter.playPlaylist(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // bp stays null if onViewCreated never ran.
        if (bp != null) {
            bp.release();
        }
    }

    private void settingUpPurchase() {

        // Both a new purchase and a restored purchase history route through saveBoughtPremium.
        // Billing errors are only logged.
        bp = new BillingProcessor(mActivity, "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {

                Log.i("premium", "onProductPurchased: puchased");
                if (productId.equals(SKU_PREMIUM)) {
                    saveBoughtPremium();
                }
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                Log.i(">>error", "onBillingInitialized: " + errorCode + " ");
            }

            @Override
            public void onBillingInitialized() {

                Log.i(">>error", "onBillingInitialized: initialised");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Only managed products are matched against SKU_PREMIUM; owned subscriptions are
                // only logged.
                for (String sku : bp.listOwnedProducts()) {
                    Log.d(">>purchase", "Owned Managed Product: " + sku);
                    if (sku.equals(SKU_PREMIUM)) {
                        saveBoughtPremium();
                    }
                }
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d(">>purchase", "Owned Subscription: " + sku);
            }
        });

        Log.d("testPremium","let's init");
        // Initialization follows handler creation, and the handler callbacks are delivered after
        // it.
        bp.initialize();
    }

    private void saveBoughtPremium() {

        // This early return means the profile fetch, purchases and history restores report to the
        // server only while the marker is not yet stored.
        if (isBoughtPremium())
            return;

        // The local flag is written before the server call, so refresh limits lift immediately
        // whatever the server answers.
        savePremiumInSP();
        ApiClient.create().saveBoughtAutopilot().enqueue(new ErrorHandlingAdapter.MyCallback<BaseResponseModel>() {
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
     * isBoughtPremium requires an exact match with this value, so any other stored string counts
     * as not premium.
     */
    private final String isBoughtString = "huiefhaddsafkljffjadf";

    private void savePremiumInSP(){
        // The guard is needed because this runs from asynchronous callbacks that may arrive after
        // the fragment has detached.
        if(getActivity() == null)
            return;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("premium2", isBoughtString);
        editor.apply();
    }

    private void saveBoughtPremiumFalse(){
        if(getActivity() == null)
            return;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        // With SharedPreferences, putting null for a key removes it, so isBoughtPremium then reads
        // its null default.
        editor.putString("premium2", null);
        editor.apply();
    }

    private boolean isBoughtPremium() {
        if (getActivity() == null)
            return false;

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String restoredText = prefs.getString("premium2", null);

        // A missing key or any other value returns false.
        return restoredText != null && restoredText.equals(isBoughtString);
    }

    /**
     * Decides whether a fetch may happen, and records the attempt as a side effect. Premium always
     * passes. Otherwise the first call after an hour passes, opens a new window and resets the
     * count, and the next three calls within that window pass. Any further call within the window
     * is refused, shows the remaining time and starts the purchase flow. Counting the call that
     * opens the window, that allows four loads per hour.
     */
    private boolean canRefresh(){

        if (isBoughtPremium())
            return true;

        // Seconds since the epoch, the same unit that updateLastRefreshedTime stores.
        Long currentTime = System.currentTimeMillis()/1000;

        Log.d("canRefresh", getLastRefreshedTime() + " " + 3600L + " " + currentTime + " " + (getLastRefreshedTime() + 3600L < currentTime) );

        // The stored time defaults to 0, so the very first call always opens a window.
        if (getLastRefreshedTime() + 3600L < currentTime){
            updateCountRefreshed(0);
            updateLastRefreshedTime(currentTime);
            return true;
        }
        else{
            Log.d("canRefresh",""+getCountRefreshed());

            // Example: with a stored count of 0 the count becomes 1, and the toast reads "You can
            // refresh only 2 more times." With a stored count of 2 it becomes 3 and the toast says
            // 0 more.
            if (getCountRefreshed() < 3){
                updateCountRefreshed(getCountRefreshed() + 1);
                String info = String.format("You can refresh only %d more times.", 3 - getCountRefreshed());
                Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
                return true;
            }
            else{
                // Example: window started at 1000 and now is 2500, so 1000 + 3600 - 2500 = 2100
                // seconds, shown as 35m:0s.
                Long secondsLeft = getLastRefreshedTime() + 3600L - currentTime;
                long minutes = secondsLeft / 60;
                long seconds =  secondsLeft % 60;

                String info = String.format("You can not refresh until %dm:%ds", minutes, seconds);
                Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();

                // A completed purchase arrives in onProductPurchased, which stores the premium
                // marker.
                if (bp != null)
                    bp.subscribe(mActivity, SKU_PREMIUM);

                return false;
            }
        }
    }


    /**
     * This helper and the three below call getActivity() without a null check, so they must only
     * run while the fragment is attached.
     */
    private void updateCountRefreshed(int countRefreshed){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("refreshedCount", countRefreshed);
        editor.apply();
    }

    private int getCountRefreshed(){
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt("refreshedCount", 0);
    }

    private void updateLastRefreshedTime(long counter){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putLong("lastRefreshedTime", counter);
        editor.apply();
    }

    /**
     * A default of 0 makes the first window check pass.
     */
    private long getLastRefreshedTime(){

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getLong("lastRefreshedTime", 0);
    }
}

/*
 * Drives the browse screen: a genre grid, horizontal artist and DJ lists, and a search panel of
 * artists and songs, all filled from ApiClient calls whose results are pushed into adapters
 * created in setUpViews. Artists and DJs are requested in onCreate, genres once the view is built,
 * and a search runs on every text change; choosing a genre reloads both lists for that genre id. A
 * premium flag kept in the browseShared preferences gates some genres. The flag is set from the
 * server user record when the view is created and from Google Play billing purchase and restore
 * callbacks, and it is cleared when the server reports no purchase. When the flag is missing,
 * tapping a gated item starts a subscription through the BillingProcessor, which is released in
 * onDestroy.
 */
package com.torrono.ipictorialmusic.Activities.Browse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.Utilities.Utils;
import com.torrono.ipictorialmusic.Widgets.ArtistRVAdapter;
import com.torrono.ipictorialmusic.Widgets.DjRVAdapter;
import com.torrono.ipictorialmusic.Widgets.ExpandableHeightGridView;
import com.torrono.ipictorialmusic.Widgets.GenreAdapter;
import com.torrono.ipictorialmusic.Widgets.SongRecyclerAdapter;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.model.SettingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.request.LoginRequestModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.GenreResponseModel;
import com.torrono.ipictorialmusic.models.response.SearchResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.UserResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Callbacks of the parent activity are captured in onAttach, which runs before onCreateView, so
 * the adapters built in setUpViews receive the listener values.
 */
public class BrowseFragment extends Fragment {

    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which setUpViews reads back a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Name of the private preferences file that holds the premium flag under the key premium2.
     */
    private static final String MY_PREFS_NAME = "browseShared";


    private ExpandableHeightGridView genreGridView;
    /**
     * The default panel and the search-results panel; search() makes one of them visible and hides
     * the other.
     */
    private LinearLayout browseDefaultData, browseSearchData;

    /**
     * Selects which kind of manager setRecyclerViewLayoutManager builds; its only caller,
     * setUpViews, passes HORIZONTAL.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
        HORIZONTAL,
    }


    private RecyclerView artistsRecyclerView, djRecyclerView, searchArtistRecyclerView, searchSongRecyclerView;
    private SongRecyclerAdapter searchSongAdapter;
    private ArtistRVAdapter localArtistAdapter, searchArtistAdapter;
    private DjRVAdapter djAdapter;
    private LayoutManagerType mCurrentLayoutManagerType;

    private MainActivity mActivity;
    private ArrayList<ArtistResponseModel> localArtistsList;
    private ArrayList<DjResponseModel> djList;
    private ArrayList<GenreResponseModel> genreList;
    private ScrollView mainScrollView;

    /**
     * mLayoutManager drives the artist list and mLayoutManager2 drives the DJ list; each
     * RecyclerView needs its own manager instance, because one LayoutManager cannot be attached to
     * two RecyclerViews.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.LayoutManager mLayoutManager2;


    private CustomListener.OnWidgetSelectedListener mWidgetListener;
    private CustomListener.OnArtistSelectedListener mArtistListener;
    private CustomListener.OnSongSelectedListener mSongListener;
    private CustomListener.OnGenreSelectedListener mGenreListener;


    /**
     * Search results start as empty lists so the search adapters can be created before any query
     * runs; each successful search response replaces them.
     */
    private ArrayList<ArtistResponseModel> searchArtistsList = new ArrayList<>();
    private ArrayList<SongResponseModel> searchSongsList = new ArrayList<>();

    // premium version

    private BillingProcessor bp;
    /**
     * Product id passed to subscribe and matched against in the purchase and restore callbacks.
     */
    private String SKU_PREMIUM = "torrono_browe";


    /**
     * Marker value written under premium2 when premium is owned; isBoughtPremium treats only an
     * exact match as bought.
     */
    private final String isBoughtString = "huieoi34644dsafkljffjadf";


    /**
     * Factory with no arguments; the fragment reads no arguments bundle.
     */
    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the artist and DJ requests before the view exists. Their success callbacks write
        // into the adapters set on the RecyclerViews in setUpViews, so they rely on the view being
        // built by the time a response arrives.
        initDataset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        setUpViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be MainActivity; mActivity is used by the billing setup
        // and purchase flows that follow.
        mActivity = (MainActivity) getActivity();

        settingUpPurchase();
        // Refreshes the stored user and syncs the local premium flag with the server's
        // torronoBrowse value: 1 sets the flag and any other value clears it. Every failure
        // callback is empty, so on error the flag stays as it was.
        ApiClient.create().getMe().enqueue(new ErrorHandlingAdapter.MyCallback<UserResponseModel>() {
            @Override
            public void success(Response<UserResponseModel> response) {
                SettingHelper.getInstance().saveUserResponseModel(response.body());
                if (response.body().torronoBrowse== 1) {
                    saveBoughtPremium();
                }else {
                    saveBoughtPremiumFalse();
                }
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bp is created only in onViewCreated, so it can still be null here if the view was never
        // created.
        if (bp != null) {
            bp.release();
        }
    }

    /**
     * Creates the billing client for mActivity and registers its handlers. A purchase of
     * SKU_PREMIUM, or restored ownership of it, leads to saveBoughtPremium; errors and
     * initialization are only logged.
     */
    private void settingUpPurchase() {
        //Premium from android
        bp = new BillingProcessor(mActivity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {
                Log.i("premium", "onProductPurchased: puchased");
                if (s.equals(SKU_PREMIUM)) {
                    saveBoughtPremium();
                }
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {
                Log.i(">>error", "onBillingInitialized: " + i + " ");
            }

            @Override
            public void onBillingInitialized() {
                Log.i(">>error", "onBillingInitialized: initialised");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Restored managed products are scanned for SKU_PREMIUM; owned subscriptions are
                // only logged and are not checked against it.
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

        Log.d("testPremium", "let's init");
        // initialize starts the billing connection; the handler callbacks above are invoked after
        // this call.
        bp.initialize();
    }

    /**
     * Marks premium once. If the flag is already stored, nothing happens, so repeated purchase,
     * restore or server callbacks do not repeat the server update. Otherwise the flag is written
     * locally first and then reported through updateTorronoBrowse. That request's outcome is
     * ignored, so the local flag stays set even if the request fails.
     */
    private void saveBoughtPremium() {
        if (isBoughtPremium()) {
            return;
        } else {
            // first we save in shared preference
            savePremiumInSP();

            // then we hit the api

            ApiClient.create().updateTorronoBrowse().enqueue(new ErrorHandlingAdapter.MyCallback<LoginRequestModel>() {
                @Override
                public void success(Response<LoginRequestModel> response) {

                }

                @Override
                public void unexpectedError(Throwable error) {

                }

                @Override
                public void clientError(Response<?> response, ErrorModel error) {

                }

                @Override
                public void serverError(Response<?> response) {

                }

                @Override
                public void networkError(IOException error) {

                }

                @Override
                public void unauthenticated(Response<?> response) {

                }
            });
        }

    }

    private void savePremiumInSP() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isBoughtPremium call right after this already sees the marker.
        editor.putString("premium2", isBoughtString);
        editor.apply();
    }

    private void saveBoughtPremiumFalse() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null under a key removes that key, so isBoughtPremium then reads null and
        // returns false.
        editor.putString("premium2", null);
        editor.apply();
    }

    /**
     * Reads premium2 and returns true only if it equals isBoughtString; a missing key or any other
     * value counts as not bought. It calls getActivity, so the fragment must be attached.
     */
    private boolean isBoughtPremium() {
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String retrieved = prefs.getString("premium2", null);
        if (retrieved != null && retrieved.equals(isBoughtString)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when premium is already stored. Otherwise it starts the subscription flow, if
     * bp exists, and returns false at once; a later successful purchase arrives through
     * onProductPurchased and sets the flag.
     */
    public boolean checkOnClickIsPremium() {

        if (isBoughtPremium()) {
            //proceed
            return true;
        } else {
            //make purchase
            if (bp != null) {
                bp.subscribe(mActivity, SKU_PREMIUM);
            }
        }
        return false;
    }

    /**
     * Sets up the views required by the BrowseFragment
     * and requests the genres from the API
     *
     * @param rootView rootview after inflation
     * @param savedInstanceState saved state of the fragment
     */
    public void setUpViews(View rootView, Bundle savedInstanceState) {
        // for main layout
        genreGridView = rootView.findViewById(R.id.genre_list);
        artistsRecyclerView = rootView.findViewById(R.id.browse_recycler_view);
        djRecyclerView = rootView.findViewById(R.id.dj_recyclerview);
        mainScrollView = rootView.findViewById(R.id.main_scroll_view);

        //for search fragment
        browseSearchData = rootView.findViewById(R.id.browseSearchData);
        browseDefaultData = rootView.findViewById(R.id.browseDefaultData);

        // Search artists scroll horizontally and search songs vertically. Both adapters are bound
        // to the initially empty search lists and are refreshed later through updateList.
        searchArtistRecyclerView = rootView.findViewById(R.id.search_artist_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        searchArtistRecyclerView.setLayoutManager(layoutManager);
        searchArtistAdapter = new ArtistRVAdapter(getActivity(), mWidgetListener, this.searchArtistsList);
        searchArtistRecyclerView.setAdapter(searchArtistAdapter);

        searchSongRecyclerView = rootView.findViewById(R.id.search_songs_recycler_view);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        searchSongRecyclerView.setLayoutManager(layoutManager2);
        searchSongAdapter = new SongRecyclerAdapter(getActivity(), this.searchSongsList, this.mSongListener);
        searchSongRecyclerView.setAdapter(searchSongAdapter);


        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // localArtistsList and djList are still null here unless their requests from onCreate have
        // already answered; the success callbacks push the data through updateList.
        localArtistAdapter = new ArtistRVAdapter(getActivity(), mWidgetListener, localArtistsList);
        djAdapter = new DjRVAdapter(getActivity(), mWidgetListener, djList, this);

        artistsRecyclerView.setAdapter(localArtistAdapter);
        djRecyclerView.setAdapter(djAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());


        // Sets RecyclerView's LayoutManager
        mCurrentLayoutManagerType = LayoutManagerType.HORIZONTAL;
        // Installs fresh horizontal managers on the artist and DJ lists.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        // The genre grid is filled only when the genre request succeeds. Client and server errors
        // are shown through ErrorHandlingHelper, and other failures leave the grid empty.
        ApiClient.create().getGenres().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<GenreResponseModel>>() {
            @Override
            public void success(Response<ArrayList<GenreResponseModel>> response) {

                genreList = response.body();

                genreGridView.setExpanded(true);
                genreGridView.setAdapter(new GenreAdapter(getActivity(), mGenreListener, genreList));

                genreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The tapped genre is read back from the grid's adapter by position i.
                        GenreResponseModel genre = ((GenreAdapter) genreGridView.getAdapter()).getItem(i);

                        // premium genres are only opened after a purchase
                        if (genre.id == 8 || genre.id == 12 || genre.id == 13 || genre.id == 15 || genre.id == 22 || genre.id == 24 || genre.id == 26) {
                            // Without the stored flag, the tap only starts the subscription.
                            // Nothing reloads the genre after a purchase completes, so the user
                            // has to tap it again.
                            if (isBoughtPremium()) {
                                initDataGenre(genre.id);
                                mainScrollView.fullScroll(ScrollView.FOCUS_UP);
                                Utils.makeVibrate(mActivity);
                            } else {
                                if (bp != null) {
                                    bp.subscribe(mActivity, SKU_PREMIUM);
                                }
                            }
                        } else {
                            // Loading a genre reloads its artists and DJs, scrolls the page to the
                            // top so the refreshed lists are in view, and vibrates as feedback.
                            initDataGenre(genre.id);
                            mainScrollView.fullScroll(ScrollView.FOCUS_UP);
                            Utils.makeVibrate(mActivity);
                        }
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {
                ErrorHandlingHelper.showErrors(error, getActivity());
            }

            @Override
            public void serverError(Response<?> response) {
                ErrorHandlingHelper.showErrors(response, getActivity());
            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });

        EditText searchEditText = rootView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a fresh search with the whole current text; deleting
                // all the text returns to the default panel.
                BrowseFragment.this.search(s + "");
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Remembers a scroll position, swaps in new managers of the requested type, and restores that
     * position on both lists.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (artistsRecyclerView.getLayoutManager() != null) {
            // The cast works for both kinds of manager built below, because GridLayoutManager
            // extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) artistsRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // When the DJ list also has a manager, its position replaces the artist list's, and that
        // single value is applied to both lists below.
        if (djRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) djRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager2 = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // HORIZONTAL continues into default, so both cases end with fresh horizontal managers
            // for the two lists.
            case HORIZONTAL:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mCurrentLayoutManagerType = LayoutManagerType.HORIZONTAL;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mCurrentLayoutManagerType = LayoutManagerType.HORIZONTAL;
        }
        artistsRecyclerView.setLayoutManager(mLayoutManager);
        artistsRecyclerView.scrollToPosition(scrollPosition);


        djRecyclerView.setLayoutManager(mLayoutManager2);
        djRecyclerView.scrollToPosition(scrollPosition);
    }


    /**
     * Loads the artists and DJs from the API
     */
    private void initDataset() {

        // Each success stores the response body in its field and hands it to the adapter already
        // set on the RecyclerView. Failures are ignored, so that list keeps showing its previous
        // content.
        ApiClient.create().getArtists().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<ArtistResponseModel>>() {
            @Override
            public void success(Response<ArrayList<ArtistResponseModel>> response) {
                localArtistsList = response.body();
                ((ArtistRVAdapter) artistsRecyclerView.getAdapter()).updateList(localArtistsList);
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });


        ApiClient.create().getDjs().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<DjResponseModel>>() {
            @Override
            public void success(Response<ArrayList<DjResponseModel>> response) {
                djList = response.body();
                ((DjRVAdapter) djRecyclerView.getAdapter()).updateList(djList);
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });
    }

    /**
     * Reloads both lists for one genre id through two independent requests. Each success replaces
     * its own list, so artists and DJs can refresh at different times, and a failed request leaves
     * that list showing its previous content.
     */
    private void initDataGenre(int genreId) {

        ApiClient.create().getArtistsByGenre(genreId).enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<ArtistResponseModel>>() {
            @Override
            public void success(Response<ArrayList<ArtistResponseModel>> response) {
                localArtistsList = response.body();
                ((ArtistRVAdapter) artistsRecyclerView.getAdapter()).updateList(localArtistsList);

            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });

        ApiClient.create().getDjsByGenre(genreId).enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<DjResponseModel>>() {
            @Override
            public void success(Response<ArrayList<DjResponseModel>> response) {
                djList = response.body();
                ((DjRVAdapter) djRecyclerView.getAdapter()).updateList(djList);
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });
    }


    /**
     * Switches between the default and search panels and queries the server for the term.
     */
    private void search(String value) {

        Timber.e("string: " + value);

        // A null or empty term restores the default panel and sends no request.
        if (value == null || value.equals("") || value.length() == 0) {
            browseDefaultData.setVisibility(View.VISIBLE);
            browseSearchData.setVisibility(View.GONE);
            return;
        }

        // The panels switch before the request is sent, so the search panel shows the previous
        // results until the response arrives.
        browseDefaultData.setVisibility(View.GONE);
        browseSearchData.setVisibility(View.VISIBLE);

        // Failure callbacks are empty, so the search panel keeps the results of the last
        // successful search.
        ApiClient.create().search(value).enqueue(new ErrorHandlingAdapter.MyCallback<SearchResponseModel>() {
            @Override
            public void success(Response<SearchResponseModel> response) {
                // empty lists are shown too, so no earlier term's results stay
                searchSongsList = response.body().songs;
                ((SongRecyclerAdapter) searchSongRecyclerView.getAdapter()).updateList(searchSongsList);
                searchArtistsList = response.body().artists;
                ((ArtistRVAdapter) searchArtistRecyclerView.getAdapter()).updateList(searchArtistsList);
            }

            @Override
            public void unexpectedError(Throwable error) {

            }

            @Override
            public void clientError(Response<?> response, ErrorModel error) {

            }

            @Override
            public void serverError(Response<?> response) {

            }

            @Override
            public void networkError(IOException error) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }
        });
    }


    /**
     * Takes the callback listeners for this fragment from the parent activity
     *
     * @param activity parent activity to this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Each cast throws ClassCastException if the host lacks that interface; the rethrow
            // puts the activity's string form into the message.
            mWidgetListener = (CustomListener.OnWidgetSelectedListener) activity;
            mArtistListener = (CustomListener.OnArtistSelectedListener) activity;
            mSongListener = (CustomListener.OnSongSelectedListener) activity;
            mGenreListener = (CustomListener.OnGenreSelectedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these fields does not change the references already passed to the adapters in
        // setUpViews.
        mWidgetListener = null;
        mArtistListener = null;
        mSongListener = null;
        mGenreListener = null;
    }

}

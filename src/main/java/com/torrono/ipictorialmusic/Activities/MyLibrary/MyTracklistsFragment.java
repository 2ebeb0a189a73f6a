/*
 * Shows the user's tracklists in a vertical list together with a usage bar for the library quota.
 * onCreateView starts the tracklist request, finds the views and asks MainActivity for its library
 * maximums. A successful answer keeps at most max entries, builds the adapter and stores the count
 * in the static myTracklistsNumber. It then redraws the bar from all four static counters. Other
 * code can change those counters and call setupProgressStatic to redraw the bar on the last
 * attached instance.
 */
package com.torrono.ipictorialmusic.Activities.MyLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.Activities.MainActivity;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.Widgets.TracklistRecyclerAdapter;
import com.torrono.ipictorialmusic.model.ApiClient;
import com.torrono.ipictorialmusic.model.ErrorHandlingAdapter;
import com.torrono.ipictorialmusic.model.ErrorHandlingHelper;
import com.torrono.ipictorialmusic.models.ErrorModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class MyTracklistsFragment extends Fragment {
    /**
     * Serves two purposes: it caps how many tracklists are listed, and it is the per-category
     * limit that triggers the upgrade prompt; the bar spans three times this value.
     */
    private int max=42;
    //region Variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    //endregion

    //region Variables
    private String mParam1;
    private String mParam2;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentLayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    RecyclerView mRecyclerView;
    TracklistRecyclerAdapter adapter;
    CustomListener.OnTracklistSelectedListener mListener;
    ArrayList<TrackListResponseModel> trackLists;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private enum LayoutManagerType{
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
        HORIZONTAL
    }

    RecyclerView.LayoutManager mLayoutManager;
    /**
     * The counters are static, so they outlive any one fragment and any class can set them; -1
     * means a count has not been reported yet.
     */
    public static int myAlbumsNumber=-1;
    public static int myArtistsNumber=-1;
    public static int mySongsNumber=-1;
    public static int myTracklistsNumber=-1;
    /**
     * Latest attached instance, set in onAttach and read by setupProgressStatic.
     */
    private  static MyTracklistsFragment myTracklistsFragment;
    private TextView textProgressText;
    private ProgressBar progressBar;
    //endregion

    //region Public Static Methods
    public static MyTracklistsFragment newInstance(String param1, String param2) {
        MyTracklistsFragment fragment = new MyTracklistsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Life Cycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, and then both params
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_my_channels, container, false);
        // The request starts before setUpViews runs; the success handler uses mRecyclerView and
        // the progress views, so they must have been found by the time it is called.
        LoadTrackLists();
        setUpViews(v,savedInstanceState);
        ((MainActivity)getActivity()).maximumNumberOfLibrary();
        return  v;
    }

    private void setUpViews(View v,Bundle savedInstanceState) {
        mRecyclerView = v.findViewById(R.id.my_channels_recyclerview);

        progressBar = v.findViewById(R.id.progressBar);
        textProgressText = v.findViewById(R.id.textProgressText);
        // Moves the tracklist count from -1 to 0 before any answer arrives. The limit check can
        // then fire as soon as the other three counters are set.
        myTracklistsNumber=0;
        setProgress();
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }
    /**
     * Does nothing when no instance is attached, so callers need no null check.
     */
    public static void setupProgressStatic(){
        if (myTracklistsFragment != null) {
            myTracklistsFragment.setProgress();
        }
    }
    private void setProgress() {
        // Each count starts at -1, meaning "not loaded yet", and adds nothing to the total. The
        // limit warning fires only once all four have been set. With max 42 the bar spans 126;
        // counts 10, 5, 20 and 7 give a total of 42, so the text reads "84 free of 126".
        int totalNumber = Math.max(myAlbumsNumber,0)+Math.max(myArtistsNumber,0)+Math.max(mySongsNumber,0)+Math.max(myTracklistsNumber,0);
        Log.e("myAlbumsNumber",""+myAlbumsNumber);
        Log.e("myArtistsNumber",""+myArtistsNumber);
        Log.e("mySongsNumber",""+mySongsNumber);
        Log.e("myTracklistsNumber",""+myTracklistsNumber);
        // The upgrade prompt is skipped until every counter has left -1.
        if(myAlbumsNumber!=-1&&myArtistsNumber!=-1&&mySongsNumber!=-1&&myTracklistsNumber!=-1) {
            // A single category at or above max is enough. The toast and buy dialog repeat on
            // every redraw while that holds, so 42 tracklists alone will prompt once the other
            // counts are known.
            if (myAlbumsNumber >=max ||  myArtistsNumber >=max || mySongsNumber >=max  || myTracklistsNumber>=max) {
                Toast.makeText(getActivity(),"You've reached maximum please upgrade!",Toast.LENGTH_SHORT).show();
                ((MainActivity)getActivity()).showBuyDialogIfNeeded();
            }
        }
        // Can go negative: a total of 130 shows "-4 free of 126".
        int last = max*3-totalNumber;
        int maxTotal = max*3;
        textProgressText.setText(String.format("%d free of %d", last, maxTotal));
        float calculatedValue = max*3.0f;
        // The bar turns red above 90 percent. A total of 114 gives 114/126 ≈ 0.905, which is red;
        // 113 gives ≈ 0.897, which is green.
        float currentValue = totalNumber/calculatedValue;
        if(currentValue>0.9f){
            progressBar.getProgressDrawable().setColorFilter(
                    Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
        }else{
            progressBar.getProgressDrawable().setColorFilter(
                    Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        progressBar.setMax(maxTotal);
        // The animated setProgress overload exists only from API 24, so older devices set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(totalNumber, true);
        }
        else {
            progressBar.setProgress(totalNumber);
        }

    }


    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // The cast holds for all three types, because GridLayoutManager extends
        // LinearLayoutManager; the first fully visible position is kept so the list does not jump
        // back to the top.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // HORIZONTAL has no break and falls into default. Both paths, and any unlisted value, end
        // with a horizontal linear manager.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            case HORIZONTAL:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
                mCurrentLayoutManagerType = LayoutManagerType.HORIZONTAL;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
                mCurrentLayoutManagerType = LayoutManagerType.HORIZONTAL;
        } mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    //endregion

    //region Interface Methods
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Lets setupProgressStatic reach this instance; onDetach clears it only while it still
        // points here.
        myTracklistsFragment = this;
        try {
            // The host activity must implement the tracklist-selected listener, because the
            // adapter receives it for item selection; any other host fails here with a
            // ClassCastException.
            mListener = (CustomListener.OnTracklistSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(Uri uri);
    }
    //endregion

    //region Across Methods
    private void LoadTrackLists() {
        ApiClient.create().getUserTrackList().enqueue(new ErrorHandlingAdapter.MyCallback<ArrayList<TrackListResponseModel>>() {
            @Override
            public void success(Response<ArrayList<TrackListResponseModel>> response) {
                // an answer that comes after the screen was left is dropped
                if (getActivity() == null) {
                    return;
                }
                trackLists=new ArrayList<>();
                // Copies at most max entries in server order. An answer with 50 tracklists keeps
                // the first 42, so the count becomes 42 and reaches the limit.
                for(int i=0; i < response.body().size(); i++){
                    if (i==max){
                        break;
                    }
                    trackLists.add(response.body().get(i));
                }
                adapter=new TracklistRecyclerAdapter(
                        MyTracklistsFragment.this.getActivity(),
                        trackLists,
                        MyTracklistsFragment.this.mListener);

                // The count is stored before setProgress so the bar includes this answer.
                myTracklistsNumber=trackLists.size();
                setProgress();
                mRecyclerView.setAdapter(adapter);
            }

            @Override
            public void clientError(Response<?> response, ErrorModel errorModel) {
                // Client errors come with a parsed ErrorModel; server errors pass the raw response
                // instead.
                ErrorHandlingHelper.showErrors(errorModel, MyTracklistsFragment.this.getActivity());
            }
            @Override
            public void serverError(Response<?> response) {
                ErrorHandlingHelper.showErrors(response, MyTracklistsFragment.this.getActivity());
            }
            @Override
            public void networkError(IOException e) {

            }
            @Override
            public void unexpectedError(Throwable t) {
            }
            @Override
            public void unauthenticated(Response<?> response) {

            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout type is written before the superclass saves its own state into the same
        // bundle.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds its former host.
        mListener = null;
        // a screen that replaced this one has already taken the reference
        if (myTracklistsFragment == this) {
            myTracklistsFragment = null;
        }
    }
    //endregion

}

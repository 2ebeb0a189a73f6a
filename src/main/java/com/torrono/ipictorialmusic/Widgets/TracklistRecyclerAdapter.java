/*
 * Shows each track list as a tracklist_item row with its name and a count of its songs. Binding
 * reads the list held since construction, and no method here replaces it. So a change needs a new
 * adapter, or a change to the same list followed by a notify call from outside. Taps pass the
 * bound track list to the listener.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import java.util.ArrayList;

/**
 * A row per track list with its name and song count; a tap hands the track list to the listener.
 */
public class TracklistRecyclerAdapter extends RecyclerView.Adapter<TracklistRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<TrackListResponseModel> mItems;
    private CustomListener.OnTracklistSelectedListener mListener;

    public TracklistRecyclerAdapter(Context context, ArrayList<TrackListResponseModel> items,
                                    CustomListener.OnTracklistSelectedListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tracklist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final TrackListResponseModel trackList = mItems.get(position);

        viewHolder.tvName.setText(trackList.name);
        // A null songs list counts as zero; a list of three songs shows as "3 songs".
        viewHolder.tvSongs.setText((trackList.songs == null ? 0 : trackList.songs.size()) + " songs");

        // Rebinding replaces the listener, so a recycled row reports the track list it now shows.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTracklistSelected(trackList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, unlike the null-tolerant counts in the artist and DJ
        // adapters.
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final TextView tvSongs;
        /**
         * The root row view, kept so the click listener can be attached to the whole row.
         */
        private final View view;

        ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tvName = itemView.findViewById(R.id.tracklist_name);
            tvSongs = itemView.findViewById(R.id.tracklist_songs);
        }
    }
}

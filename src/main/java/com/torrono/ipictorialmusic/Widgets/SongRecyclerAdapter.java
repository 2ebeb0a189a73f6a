/*
 * Lists songs in a RecyclerView, each row showing title, artist and circular-cropped artwork, and
 * turns a row tap into a call on the song-selected listener. An optional parent model given at
 * construction decides the player view mode sent with the tap. When the parent is an album, track
 * list or playlist, that parent is what gets handed over. Without one, the tapped song itself is
 * handed over. updateList swaps in a new list and drops the parent, so later taps act as plain
 * song selections.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.ResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;

import java.util.ArrayList;

public class SongRecyclerAdapter extends RecyclerView.Adapter<SongRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<SongResponseModel> mItems;
    private CustomListener.OnSongSelectedListener mListener;
    /**
     * Set by the four-argument constructor and cleared by updateList. When non-null it is given to
     * every row's holder and is the selection that playPlaylist reports.
     */
    private ResponseModel parentObject;
    /**
     * Per-row fallback read in onBindViewHolder only when parentObject is null, indexed by the
     * same position as mItems.
     */
    private ArrayList<AlbumResponseModel> parents;

    public SongRecyclerAdapter(Context context, ArrayList<SongResponseModel> items,
                               CustomListener.OnSongSelectedListener listener) {
        mContext = context;
        mItems = items;
        parentObject = null;
        mListener = listener;
    }


    public SongRecyclerAdapter(Context context, ArrayList<SongResponseModel> items,
                               ResponseModel parentObject,
                               CustomListener.OnSongSelectedListener listener) {
        mContext = context;
        mItems = items;
        this.parentObject = parentObject;
        mListener = listener;
    }

    /**
     * Replaces the list and clears the parent, so later taps take the no-parent branch of
     * playPlaylist. notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(ArrayList<SongResponseModel> items) {
        mItems = items;
        parentObject = null;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        SongResponseModel model = mItems.get(position);

        viewHolder.trackIndex = position;

        // The holder's parent follows a fixed precedence: the adapter-wide parent, then the entry
        // of parents at the same position, else null. When parents is used, it needs an entry for
        // every bound position or get throws.
        if (parentObject != null) {
            viewHolder.parentObject = parentObject;
        } else if (parents != null) {
            viewHolder.parentObject = parents.get(position);
        } else {
            viewHolder.parentObject = null;
        }

        viewHolder.mListener = this.mListener;

        viewHolder.tvTitle.setText(model.title);
        viewHolder.tvArtist.setText(model.artist);
        // Loads the artwork as a Bitmap, center-cropped and disk-cached in both source and
        // transformed form. setResource is overridden so the bitmap is shown as a circular
        // RoundedBitmapDrawable instead of as-is.
        Glide.with(mContext)
                .asBitmap()
                .load(model.getImage())
                .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new BitmapImageViewTarget(viewHolder.ivArtwork) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        drawable.setCircular(true);
                        viewHolder.ivArtwork.setImageDrawable(drawable);
                    }
                });

        // The click captures the position at bind time and goes through the adapter's
        // playPlaylist, not through the holder's fields.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPlaylist(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Picks the player view mode from the runtime type of the selection and passes it with an
     * index to the listener. With an album parent, tapping row 3 gives onSongSelected(3, album,
     * PLAYER_VIEW_ALBUMS). With no parent, row 3 gives onSongSelected(0, song at 3,
     * PLAYER_VIEW_SONGS), since that lone song is the whole selection.
     */
    public void playPlaylist(int i) {
        // Without a parent, the tapped song itself is played
        ResponseModel selected = parentObject;
        if (selected == null) {
            selected = mItems.get(i);
        }
        if (selected instanceof AlbumResponseModel) {
            mListener.onSongSelected(i, selected, VideoPlayerViewFragment.PLAYER_VIEW_ALBUMS);
        } else if (selected instanceof TrackListResponseModel) {
            mListener.onSongSelected(i, selected, VideoPlayerViewFragment.PLAYER_VIEW_TRACKLIST);
        } else if (selected instanceof PlaylistResponseModel) {
            mListener.onSongSelected(i, selected, VideoPlayerViewFragment.PLAYER_VIEW_PLAYLIST);
        } else if (selected instanceof SongResponseModel) {
            mListener.onSongSelected(0, selected, VideoPlayerViewFragment.PLAYER_VIEW_SONGS);
        } else {
            // Any other parent type falls back to the songs view but keeps the row index.
            mListener.onSongSelected(i, selected, VideoPlayerViewFragment.PLAYER_VIEW_SONGS);
        }
    }


    /**
     * Caches the row's views. The listener, parent and trackIndex fields are filled in again on
     * each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivArtwork;
        private final ImageView btnPlay;
        private final TextView tvTitle;
        private final TextView tvArtist;
        private View view;
        private CustomListener.OnSongSelectedListener mListener;
        private ResponseModel parentObject;
        private int trackIndex;

        ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tvTitle = itemView.findViewById(R.id.song_name);
            tvArtist = itemView.findViewById(R.id.song_artist);
            ivArtwork = itemView.findViewById(R.id.album_artwork);
            btnPlay = itemView.findViewById(R.id.play_button);
        }

        public View getView() {
            return view;
        }

        @Override
        public void onClick(View view) {
        }

    }


}

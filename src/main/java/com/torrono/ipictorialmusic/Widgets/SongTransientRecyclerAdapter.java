/*
 * Lists songs in a RecyclerView with the same row layout and circular artwork as the song adapter.
 * A tap always hands the whole list to the listener as a freshly built playlist. The view mode
 * sent with each tap is the from value fixed at construction, passed through unchanged.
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
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.PlaylistResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;

import java.util.ArrayList;

public class SongTransientRecyclerAdapter extends RecyclerView.Adapter<SongTransientRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<SongResponseModel> mItems;
    private CustomListener.OnSongSelectedListener mListener;
    /**
     * Player view mode code forwarded as-is to onSongSelected; the adapter never inspects it.
     */
    int from;


    public SongTransientRecyclerAdapter(Context context, ArrayList<SongResponseModel> items, CustomListener.OnSongSelectedListener listener, int from) {
        mContext = context;
        mItems = items;
        mListener = listener;
        this.from = from;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binding keeps no per-row state in the holder; only the text, artwork and click listener are
     * set.
     */
    @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        SongResponseModel model = mItems.get(position);

        viewHolder.tvTitle.setText(model.title);
        viewHolder.tvArtist.setText(model.artist);
        // A center-cropped, fully disk-cached bitmap is wrapped in a circular
        // RoundedBitmapDrawable in setResource before it is shown.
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

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPlaylist(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Wraps the adapter's own list, not a copy, in a new PlaylistResponseModel, so the player gets
     * the surrounding songs as well as the tapped one. With five songs, tapping row 2 calls
     * onSongSelected(2, playlist holding those five, from), and later edits to that list object
     * show through playlist.songs.
     */
    public void playPlaylist(int i) {
        PlaylistResponseModel playlist = new PlaylistResponseModel();
        playlist.songs = mItems;
        mListener.onSongSelected(i, playlist, from);
    }


    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivArtwork;
        private final ImageView btnPlay;
        private final TextView tvTitle;
        private final TextView tvArtist;
        private final View view;

        ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tvTitle = itemView.findViewById(R.id.song_name);
            tvArtist = itemView.findViewById(R.id.song_artist);
            ivArtwork = itemView.findViewById(R.id.album_artwork);
            btnPlay = itemView.findViewById(R.id.play_button);
        }

    }


}

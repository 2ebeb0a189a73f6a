/*
 * Builds a video tile in the constructor and appends it to the given layout. The picture comes
 * through Glide with a center crop and full disk caching, and the title is set from the video. The
 * click handler captures the position, parent id, song list and from value given to the
 * constructor and passes them to the listener as they are. The fragment must be non-null, since
 * every tap calls its OnPauseSong before the listener.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.VideoResponseModel;

import java.util.ArrayList;

/**
 * Adds one video tile to the given layout; a tap stops the video now playing, then hands the
 * video on together with the song context it was opened from.
 */
public class VideoView {

    private Context mContext;
    private VideoResponseModel mVideo;
    private CustomListener.OnVideoSelectedListener mListener;
    private VideoPlayerViewFragment mFragment;
    /**
     * Whether the tile is shown from the home screen; the video player passes false, and nothing
     * reads it.
     */
    private boolean fromHome;

    public VideoView(Context context, LinearLayout layout, VideoResponseModel video,
                     CustomListener.OnVideoSelectedListener listener, VideoPlayerViewFragment fragment,
                     int currentSongPosition, int parentId, ArrayList<SongResponseModel> songs, int from,
                     boolean fromHome) {
        mContext = context;
        mVideo = video;
        mListener = listener;
        mFragment = fragment;
        this.fromHome = fromHome;

        // Inflated against the layout without attaching; addView at the end attaches the finished
        // tile.
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_item, layout, false);
        ImageView ivPicture = view.findViewById(R.id.video_picture);
        TextView tvTitle = view.findViewById(R.id.video_item_title);

        Glide.with(mContext)
                .load(mVideo.picture)
                .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(ivPicture);
        tvTitle.setText(mVideo.title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing runs first, so playback is halted before the listener moves on to the
                // chosen video.
                mFragment.OnPauseSong();
                // These are the constructor's arguments, captured as effectively final; songs is
                // the same list object, so a change made to it before the tap shows up here.
                mListener.onVideoSelected(mVideo, currentSongPosition, parentId, songs, from);
            }
        });
        layout.addView(view);
    }
}

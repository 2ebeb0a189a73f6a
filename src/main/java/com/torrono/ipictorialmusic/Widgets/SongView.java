/*
 * Builds a song row in the constructor and appends it to the given layout. The row shows title and
 * artist text, plus artwork that Glide loads as a bitmap, center-crops and then shows as a
 * circular drawable. The tap handler passes index 0, the song and the songs mode constant of the
 * player fragment to the listener.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torrono.ipictorialmusic.Activities.VideoPlayerView.VideoPlayerViewFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;

/**
 * Adds one song row to the given layout; a tap plays the song on its own, as SongRecyclerAdapter
 * does for a lone song.
 */
public class SongView {

    private Context mContext;
    private CustomListener.OnSongSelectedListener mListener;
    private SongResponseModel mSong;

    public SongView(Context context, LinearLayout layout, CustomListener.OnSongSelectedListener listener, SongResponseModel song) {
        mContext = context;
        mListener = listener;
        mSong = song;

        View view = LayoutInflater.from(mContext).inflate(R.layout.song_item, layout, false);
        TextView tvTitle = view.findViewById(R.id.song_name);
        TextView tvArtist = view.findViewById(R.id.song_artist);
        // Declared final so the anonymous Glide target below can set the drawable on it.
        final ImageView ivArtwork = view.findViewById(R.id.album_artwork);

        tvTitle.setText(mSong.title);
        tvArtist.setText(mSong.artist);
        // asBitmap makes Glide deliver a Bitmap that can be wrapped in a RoundedBitmapDrawable;
        // the crop is applied first, so the circle is cut from the cropped image.
        Glide.with(mContext)
                .asBitmap()
                .load(mSong.getImage())
                .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new BitmapImageViewTarget(ivArtwork) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource puts the circular drawable in place of the plain
                        // bitmap the default target would set.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        drawable.setCircular(true);
                        ivArtwork.setImageDrawable(drawable);
                    }
                });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is passed because this row stands for a single song.
                mListener.onSongSelected(0, mSong, VideoPlayerViewFragment.PLAYER_VIEW_SONGS);
            }
        });
        layout.addView(view);
    }
}

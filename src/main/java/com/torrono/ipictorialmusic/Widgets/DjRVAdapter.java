/*
 * Binds a list of DJs into RecyclerView tiles using the same channel_item layout and the same two
 * image loads as the artist row: Glide draws the cropped picture, and a second bitmap load feeds
 * Palette to tint the banner. A tap first asks the BrowseFragment about premium status and
 * forwards the DJ to the listener only on true. So both the listener and the fragment must be
 * non-null by the time a row is tapped. updateList swaps the list reference and redraws all rows.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torrono.ipictorialmusic.Activities.Browse.BrowseFragment;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Recycler row of DJ tiles; a tap hands the DJ to the widget listener only once the browse
 * screen confirms premium (it starts the purchase otherwise).
 */
public class DjRVAdapter extends RecyclerView.Adapter<DjRVAdapter.DjHolder> {
    private Context mContext;
    private CustomListener.OnWidgetSelectedListener mListener;
    private ArrayList<DjResponseModel> mItems;
    /**
     * Read only at tap time, to gate selection on premium status.
     */
    private BrowseFragment mFragment;

    public DjRVAdapter(Context context, CustomListener.OnWidgetSelectedListener listener, ArrayList<DjResponseModel> items, BrowseFragment fragment) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.mItems = items;
        this.mFragment = fragment;
    }

    /**
     * Replaces the list reference and rebinds every row; passing null empties the view because
     * getItemCount treats null as zero.
     */
    public void updateList(ArrayList<DjResponseModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull DjRVAdapter.DjHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // All rows share channel_item; the view type argument is not used.
        return new DjRVAdapter.DjHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.channel_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DjRVAdapter.DjHolder holder, final int position) {
        final DjResponseModel dj = mItems.get(position);

        // Crops into the icon and caches both the source and the transformed image on disk.
        Glide.with(mContext)
                .load(dj.getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv);

        // For a null image only the banner tint is skipped, so the banner keeps its current
        // background.
        if (dj.getImage() != null)
            ImageLoader.getInstance().loadImage(dj.getImage(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Palette runs asynchronously; onGenerated takes the vibrant color, or
                    // colorPrimaryDark when there is no vibrant swatch.
                    Palette.from(loadedImage)
                            .generate(new Palette.PaletteAsyncListener() {
                                public void onGenerated(Palette p) {
                                    holder.rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                                }
                            });
                }
            });
        holder.tv.setText(dj.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DJ is handed on only when checkOnClickIsPremium returns true; on false
                // nothing more happens in this handler.
                if (mFragment.checkOnClickIsPremium()) {
                    mListener.onWidgetDjSelected(dj);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Caches the name text, icon image and banner layout of one inflated channel_item row.
     */
    class DjHolder extends RecyclerView.ViewHolder {
        final TextView tv;
        final ImageView iv;
        final RelativeLayout rv;

        public DjHolder(View view) {
            super(view);
            tv = view.findViewById(R.id.channel_name);
            iv = view.findViewById(R.id.channel_icon);
            rv = view.findViewById(R.id.channel_banner);
        }
    }
}

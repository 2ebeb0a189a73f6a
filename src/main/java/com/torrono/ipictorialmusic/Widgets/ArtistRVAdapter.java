/*
 * Binds a list of artists into RecyclerView tiles inflated from the channel_item layout. Each bind
 * starts two image loads for the same URL. Glide draws the cropped picture into the icon, and
 * Universal Image Loader fetches a bitmap only so Palette can pick a banner background color. The
 * adapter holds the list reference it is given rather than a copy; updateList swaps it and redraws
 * every row, and a null list counts as empty.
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
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Recycler row of artist tiles; a tap hands the artist to the widget listener.
 */
public class ArtistRVAdapter extends RecyclerView.Adapter<ArtistRVAdapter.ArtistHolder> {
    private Context mContext;
    private CustomListener.OnWidgetSelectedListener mListener;
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder never reads it.
     */
    private ArrayList<ArtistResponseModel> mItems;

    public ArtistRVAdapter(Context context, CustomListener.OnWidgetSelectedListener listener, ArrayList<ArtistResponseModel> items) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.mItems = items;
    }

    /**
     * Replaces the whole list reference and calls notifyDataSetChanged, so every visible row is
     * bound again.
     */
    public void updateList(ArrayList<ArtistResponseModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull ArtistRVAdapter.ArtistHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent for its layout params but without attaching, because
        // RecyclerView attaches the row itself; the view type i is ignored, so all rows share one
        // layout.
        return new ArtistRVAdapter.ArtistHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.channel_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ArtistRVAdapter.ArtistHolder holder, final int position) {
        final ArtistResponseModel artist = mItems.get(position);

        // Crops the picture to fill the icon and, with DiskCacheStrategy.ALL, caches both the
        // source and the transformed image on disk.
        Glide.with(mContext)
                .load(artist.getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv);

        // The null check guards only the palette load; the Glide call above runs whatever the
        // image value is.
        if (artist.getImage() != null)
            ImageLoader.getInstance().loadImage(artist.getImage(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Palette builds its swatches asynchronously and calls onGenerated later; the
                    // vibrant swatch color is used, or colorPrimaryDark when no vibrant swatch was
                    // found.
                    Palette.from(loadedImage)
                            .generate(new Palette.PaletteAsyncListener() {
                                public void onGenerated(Palette p) {
                                    holder.rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                                }
                            });
                }
            });
        holder.tv.setText(artist.name);

        // A new listener is set on every bind, so a recycled row reports the artist it now shows,
        // captured as a final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onWidgetArtistSelected(artist);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Holds the three channel_item views, looked up once per inflated row: the name text, the icon
     * image and the banner layout that takes the palette color.
     */
    class ArtistHolder extends RecyclerView.ViewHolder {
        final TextView tv;
        final ImageView iv;
        final RelativeLayout rv;

        public ArtistHolder(View view) {
            super(view);
            tv = view.findViewById(R.id.channel_name);
            iv = view.findViewById(R.id.channel_icon);
            rv = view.findViewById(R.id.channel_banner);
        }
    }
}

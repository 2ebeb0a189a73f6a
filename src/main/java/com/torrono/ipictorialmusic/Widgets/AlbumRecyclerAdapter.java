/*
 * Shows albums as RecyclerView tiles from the channel_item layout. Each inflated tile gets one
 * AlbumHolder, which caches its title, icon and banner. onBindViewHolder sets the title and lets
 * Glide draw the centre-cropped cover into the icon. For a non-null URL, it also loads the same
 * image through the shared ImageLoader so that Palette can pick the banner colour. Tapping a tile
 * passes the album id and the code 1 to the listener from the constructor.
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
import com.torrono.ipictorialmusic.models.response.AlbumResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumHolder> {
    private Context mContext;
    private CustomListener.OnChannelSelectedListener mListener;


    /**
     * Null is allowed; getItemCount treats it as an empty list.
     */
    private ArrayList<AlbumResponseModel> albumList;

    /**
     * Returns the album id behind a row. For example, position 4 gives albumList.get(4).id, the
     * same value a tap on that row sends.
     */
    public int getRelatedObject(int position) {
        return albumList.get(position).id;
    }

    @Override
    public @NonNull AlbumRecyclerAdapter.AlbumHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing null as the parent leaves the tile's root layout params unapplied. Each new
        // holder then caches its child views once.
        return new AlbumRecyclerAdapter.AlbumHolder(inflater.inflate(R.layout.channel_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumRecyclerAdapter.AlbumHolder holder, final int position) {


        // DiskCacheStrategy.ALL has Glide keep both the original and the transformed cover on
        // disk.
        Glide.with(mContext)
                .load(albumList.get(position).getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // A null image URL skips the colour extraction and gets the plain banner. The banner is
        // tagged with its image, so a colour that comes after the holder was rebound is dropped.
        holder.rv.setTag(albumList.get(position).getImage());
        if(albumList.get(position).getImage() != null)
            imageLoader.loadImage(albumList.get(position).getImage(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs when a load of a non-null URL completes. Palette works off the main
                    // thread, and the vibrant colour defaults to colorPrimaryDark.
                    Palette.from(loadedImage)
                            .generate(new Palette.PaletteAsyncListener() {
                                public void onGenerated(Palette p) {
                                    if (imageUri.equals(holder.rv.getTag()))
                                        holder.rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                                }
                            });
                }
            });
        else
            holder.rv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        holder.tv.setText(albumList.get(position).name);

        // Each bind creates a new listener that captures this bind's position. The album id is
        // looked up only when the tile is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChannelSelected(albumList.get(position).id,1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList == null ? 0 : albumList.size();
    }

    /**
     * Holds the views that a bind writes to. iv and rv are final because a holder stays tied to
     * its inflated tile.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {
        View itemView;
         TextView tv;
        final ImageView iv;
        final RelativeLayout rv;

        public AlbumHolder(View view) {
            super(view);
            itemView=view;
            tv = view.findViewById(R.id.channel_name);
            iv = view.findViewById(R.id.channel_icon);
            rv = view.findViewById(R.id.channel_banner);
        }
    }

    /**
     * Stores the context, used for inflation and colour lookups, and keeps the caller's list by
     * reference.
     */
    public AlbumRecyclerAdapter(Context context, CustomListener.OnChannelSelectedListener listener, ArrayList<AlbumResponseModel> channels) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.albumList =channels;
    }

}

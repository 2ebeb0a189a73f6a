/*
 * Binds DJ album entries into RecyclerView tiles built from the channel_item layout. Each
 * AlbumHolder looks up the title, icon and banner views once, and onBindViewHolder fills them for
 * each position. Glide draws the cropped cover, and ImageLoader fetches the same image again so
 * that Palette can tint the banner. A tap sends the entry's id with the code 2 to the listener.
 * AlbumRecyclerAdapter does the same for AlbumResponseModel entries but sends 1.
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
import com.torrono.ipictorialmusic.models.response.AlbumDjResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AlbumDjRecyclerAdapter extends RecyclerView.Adapter<AlbumDjRecyclerAdapter.AlbumHolder> {
    private Context mContext;
    private CustomListener.OnChannelSelectedListener mListener;


    /**
     * May be null. getItemCount then reports 0, so onBindViewHolder is never asked for a position.
     */
    private ArrayList<AlbumDjResponseModel> albumList;

    /**
     * Looks up the same id that a tap on this row reports. For example, position 0 gives
     * albumList.get(0).id; it throws if the list is null or the position is out of range.
     */
    public int getRelatedObject(int position) {
        return albumList.get(position).id;
    }

    @Override
    public @NonNull AlbumDjRecyclerAdapter.AlbumHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the inflater does not apply the root layout params from
        // channel_item.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new AlbumDjRecyclerAdapter.AlbumHolder(inflater.inflate(R.layout.channel_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumDjRecyclerAdapter.AlbumHolder holder, final int position) {


        // Issued on every bind, so a rebound holder's new Glide request replaces the earlier one
        // for the same ImageView.
        Glide.with(mContext)
                .load(albumList.get(position).getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.iv);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The palette load is skipped for a null image, but Glide above still runs and clears the
        // icon, and the banner is reset. The banner is tagged with its image, so a colour that
        // comes after the holder was rebound is dropped.
        holder.rv.setTag(albumList.get(position).getImage());
        if(albumList.get(position).getImage() != null)
            imageLoader.loadImage(albumList.get(position).getImage(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Reached only with a non-null URL. Palette then generates on a background
                    // thread and falls back to colorPrimaryDark when there is no vibrant swatch.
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

        // Replaced on every bind so the captured position matches the current row. The id is read
        // from the list only at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChannelSelected(albumList.get(position).id,2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList == null ? 0 : albumList.size();
    }

    /**
     * Looks up the three child views once per inflated item, so binds don't repeat findViewById.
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
     * Keeps the caller's list by reference. Entries added later appear only after this adapter is
     * notified of the change.
     */
    public AlbumDjRecyclerAdapter(Context context, CustomListener.OnChannelSelectedListener listener, ArrayList<AlbumDjResponseModel> channels) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.albumList =channels;
    }

}

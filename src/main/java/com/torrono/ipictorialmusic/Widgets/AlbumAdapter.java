/*
 * Supplies album tiles to an AdapterView from a list the caller owns. getView reuses a recycled
 * row or inflates channel_item, then sets the title and has Glide draw the cropped cover. It also
 * loads the same cover through the shared ImageLoader so that Palette can tint the banner. A tap
 * passes the album id and the code 1 to the listener given at construction. getItemId returns only
 * the position, so callers that need the album id use getRelatedObject.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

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

public class AlbumAdapter extends BaseAdapter {
    private static final String TAG = "AlbumAdapter";
    /**
     * Receives onChannelSelected(albumId, 1) each time a tile is tapped.
     */
    private CustomListener.OnChannelSelectedListener mListener;


    /**
     * Held by reference, not copied. getCount reads its size directly, so it must not be null, and
     * the caller's later changes show on the next redraw.
     */
    private ArrayList<AlbumResponseModel> albumList;

    public class Holder {
        TextView tv;
        ImageView iv;
        RelativeLayout rv;
    }

    private Context mContext;

    public AlbumAdapter(Context context, CustomListener.OnChannelSelectedListener listener, ArrayList<AlbumResponseModel> channels) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.albumList=channels;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public AlbumResponseModel getItem(int i) {
        return albumList.get(i);
    }

    /**
     * Maps a row position to its album's id. For example, position 2 returns albumList.get(2).id,
     * and an out-of-range position throws from ArrayList.get.
     */
    public int getRelatedObject(int position) {
        return albumList.get(position).id;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only a missing recycled view is inflated. A reused view keeps its old banner colour
        // until a load below replaces it.
        if (view==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.channel_item, null);
        }

        TextView channelTitle = view.findViewById(R.id.channel_name);
        ImageView channelIcon = view.findViewById(R.id.channel_icon);

        final RelativeLayout rv = view.findViewById(R.id.channel_banner);
        // Set again on every call, so a recycled view reports the position it now shows rather
        // than the one it was built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChannelSelected(albumList.get(position).id,1);
            }
        });

        // Glide fills the icon while ImageLoader fetches the same image again, only to derive the
        // banner colour from the bitmap. The banner is tagged with its image, so a colour that
        // comes after the tile was reused for another image is dropped.
        rv.setTag(getItem(position).getImage());
        Glide.with(mContext)
                .load(getItem(position).getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(channelIcon);

        ImageLoader.getInstance().loadImage(getItem(position).getImage(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // an album without an image gets the plain banner
                if (loadedImage == null) {
                    rv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                    return;
                }
                // Palette generates asynchronously, and getVibrantColor falls back to
                // colorPrimaryDark when the image yields no vibrant swatch.
                Palette.from(loadedImage)
                        .generate(new Palette.PaletteAsyncListener() {
                            public void onGenerated(Palette p) {
                                if (imageUri.equals(rv.getTag()))
                                    rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                            }
                        });
            }
        });
        // The title is set synchronously, so it is already right while the icon and banner are
        // still loading.
        channelTitle.setText(getItem(position).name);
        return view;
    }
}

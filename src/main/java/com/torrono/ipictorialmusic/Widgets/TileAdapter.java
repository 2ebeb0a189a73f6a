/*
 * Supplies channel tiles to an AdapterView from a list of channel models. Each bind shows the
 * channel's playlist artwork in the icon and tints the banner with a color Palette extracts from
 * that image, falling back to the theme's dark primary color. Taps report the channel's playlist
 * id and type to the listener given at construction. Tiles are recycled through convertView, so
 * each bind resets the click listener, banner tag and artwork.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.ChannelResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class TileAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChannelResponseModel> channelList;

    private CustomListener.OnChannelSelectedListener mListener = null;

    public TileAdapter(Context c, CustomListener.OnChannelSelectedListener listener, ArrayList<ChannelResponseModel> channels) {
        mContext = c;
        mListener = listener;
        channelList = channels;
    }

    /**
     * channelList must be non-null: count and item lookups read it directly with no null guard.
     */
    public int getCount() {
        return channelList.size();
    }

    public ChannelResponseModel getItem(int position) {
        return channelList.get(position);
    }

    /**
     * Returns the playlist id of the channel at the position, the same id a tap on that tile
     * reports.
     */
    public int getRelatedObject(int position) {
        return channelList.get(position).playlist_id;
    }

    /**
     * Row ids are just positions, so an id follows the slot, not the channel, when the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    // Inflates or reuses a channel tile, loads its artwork and tints the banner from it
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView;

        // A recycled tile is reused as-is. A new one is inflated without a parent, so layout
        // params on the XML root are not applied.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView = inflater.inflate(R.layout.explore_tile_item, null);
        } else {
            gridView = convertView;
        }

        final ImageView icon = gridView.findViewById(R.id.channel_icon);
        final RelativeLayout banner = gridView.findViewById(R.id.channel_banner);

        final ChannelResponseModel channel = channelList.get(position);

        // A fresh listener is set on every bind, so a recycled tile reports the channel it now
        // shows.
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // With a null listener from the constructor, taps are only logged.
                    mListener.onChannelSelected(channel.playlist_id, channelList.get(position).type);
                } else {
                    Log.e("TileAdapter", "mListener is null!");
                }
            }
        });
        // Tiles without an image get no artwork and the plain banner. The banner is tagged with its
        // image, so a color that comes after the tile was reused for another image is dropped.
        banner.setTag(channel.getPlaylistImage());
        if (channel.getPlaylistImage() != null) {
            // Glide shows the artwork in the icon. A second load through Universal Image Loader
            // fetches the same image as a Bitmap, because Palette needs the pixels to pick a
            // color.
            Glide.with(mContext)
                    .load(channel.getPlaylistImage())
                    .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(icon);

            ImageLoader.getInstance().loadImage(channel.getPlaylistImage(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Palette runs asynchronously, and its vibrant color falls back to
                    // colorPrimaryDark when none is found.
                    Palette.from(loadedImage).generate(palette -> {
                        if (imageUri.equals(banner.getTag()))
                            banner.setBackgroundColor(palette.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                    });
                }
            });

        } else {
            // Clearing drops any earlier Glide request or image left on a recycled icon.
            Glide.with(mContext).clear(icon);
            banner.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        return gridView;
    }


    public class Holder {
        ImageView icon;
        RelativeLayout banner;
    }

}

/*
 * Feeds artist tiles to an AdapterView and marks the chosen ones. getView reuses or inflates
 * channel_item, shows the artist name and draws the cover with Glide. It tints the banner from a
 * Palette of the same image, loaded through ImageLoader. The footer colour depends on whether the
 * row position is in the public selectedPositions list, which callers edit directly. The adapter
 * handles no clicks itself, so selection is driven from outside and shows once rows are redrawn.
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
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends BaseAdapter {
    private static final String TAG = "ArtistAdapter";
    private List<ArtistResponseModel> artistsList;
    /**
     * Selection is marked by position, not by artist id. getView only checks contains(position),
     * so duplicates have no extra effect, and a stale position highlights whichever artist now
     * sits there.
     */
    public List<Integer> selectedPositions=new ArrayList<>();

    public class Holder {
        TextView tv;
        ImageView iv;
        RelativeLayout rv;
    }

    private Context mContext;

    /**
     * Keeps the list by reference. getCount reads its size, so it must not be null.
     */
    public ArtistAdapter(Context context, List<ArtistResponseModel> listArtists) {
        super();
        this.mContext = context;
        this.artistsList=listArtists;
    }


    @Override
    public int getCount() {
        return artistsList.size();
    }

    @Override
    public ArtistResponseModel getItem(int i) {
        return artistsList.get(i);
    }

    /**
     * Gives the artist id for a row, while getItemId returns only the position. For example,
     * position 1 returns artistsList.get(1).id.
     */
    public int getRelatedObject(int position) {
        return artistsList.get(position).id;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.channel_item, null);
        }

        TextView channelTitle = view.findViewById(R.id.channel_name);
        ImageView channelIcon = view.findViewById(R.id.channel_icon);

        final RelativeLayout rv = view.findViewById(R.id.channel_banner);

        // Glide draws the centre-cropped cover straight into the icon. The ImageLoader load below
        // exists only to pick the banner colour.
        Glide.with(mContext)
                .load(getItem(position).getImage())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(channelIcon);

        // A null image is loaded too; it completes at once with no bitmap. The banner is tagged
        // with its image, so a colour that comes after the tile was reused is dropped.
        rv.setTag(getItem(position).getImage());
        ImageLoader.getInstance().loadImage(getItem(position).getImage(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A failed or empty load leaves no bitmap, so the banner gets the default colour
                // without running Palette.
                if (loadedImage == null) {
                    rv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                    return;
                }
                Palette.from(loadedImage)
                        .generate(new Palette.PaletteAsyncListener() {
                            public void onGenerated(Palette p) {
                                if (imageUri.equals(rv.getTag()))
                                    rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
                            }
                        });
            }
        });
        channelTitle.setText(getItem(position).name);
        // Both branches set the footer because a recycled view would otherwise keep the previous
        // row's selection colour.
        if (selectedPositions.contains(position)){
           view.findViewById(R.id.channel_footer).setBackgroundResource(R.color.colorSecondaryLightTransp);
        }else {
            view.findViewById(R.id.channel_footer).setBackgroundResource(R.color.colorSecondary);
        }
        return view;
    }

    private List<String> songIds;

}

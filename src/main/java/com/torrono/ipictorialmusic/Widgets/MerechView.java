/*
 * Builds a merchandise tile entirely in the constructor. It inflates merech_item against the
 * target layout, loads the picture through Glide with a center crop and full disk caching, and
 * sets the name and price text. It then appends the tile as the layout's last child; no click
 * handling is attached.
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
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.models.response.MerchandiseResponseModel;

/**
 * Adds one merchandise tile (picture, name and price) to the given layout.
 */
public class MerechView {

    private Context mContext;
    private MerchandiseResponseModel mMerech;

    public MerechView(Context context, LinearLayout layout, MerchandiseResponseModel merech) {
        mContext = context;
        mMerech = merech;

        // Inflated without attaching so the parent's layout params apply; the addView at the end
        // attaches it once it is filled in.
        View view = LayoutInflater.from(mContext).inflate(R.layout.merech_item, layout, false);
        ImageView ivPicture = view.findViewById(R.id.merech_picture);
        TextView tvName = view.findViewById(R.id.merech_name);
        TextView tvPrice = view.findViewById(R.id.merech_price);

        Glide.with(mContext)
                .load(mMerech.getImage())
                .apply(new RequestOptions().transform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(ivPicture);
        tvName.setText(mMerech.name);
        tvPrice.setText(mMerech.price);
        // The tile is appended after any children the layout already has.
        layout.addView(view);
    }
}

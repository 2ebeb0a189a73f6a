/*
 * Shows artists followed by DJs in one AdapterView as channel_item tiles. The constructor wraps
 * both lists in an ArtistDjResponseModel and replaces null lists with empty ones. It also records
 * every id, in the same order, in ids. Positions below the artist count map to artists, and the
 * rest map to DJs offset by that count; getItem, getRelatedObject, getView and the click handler
 * all follow this split. Only artist tiles respond to taps, passing the artist id to the
 * OnArtistSelectedListener.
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
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.ArtistDjResponseModel;
import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ArtistDjAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds both lists. Artists always come first when a position is mapped to an entry.
	 */
	private ArtistDjResponseModel artistDJs;
	private static final String TAG = AlbumAdapter.class.getSimpleName();
	private CustomListener.OnArtistSelectedListener artistSelectedListener;
	private ArrayList<Integer> songIds;
	/**
	 * A flat list of artist ids followed by DJ ids, filled once in the constructor. The lists
	 * passed in must not change afterwards, or ids stops matching the rows.
	 */
	private ArrayList<Integer> ids;

	public class Holder {
		TextView tv;
		ImageView iv;
		RelativeLayout rv;
	}

	public ArtistDjAdapter(Context context, CustomListener.OnArtistSelectedListener listener, ArrayList<ArtistResponseModel> artists, ArrayList<DjResponseModel> djs) {
		super();
		this.mContext = context;
		artistSelectedListener = listener;
		this.artistDJs=new ArtistDjResponseModel();
		artistDJs.artists=artists;
		artistDJs.djs=djs;
		// Replacing null with empty lists lets the size checks here and in getItem and getView run
		// without a null dereference.
		if (artistDJs.artists==null)
			artistDJs.artists=new ArrayList<>();
		if (artistDJs.djs==null)
			artistDJs.djs=new ArrayList<>();

		// Example: artists with ids 7 and 9 and DJs with ids 4, 5 and 6 give ids [7, 9, 4, 5, 6].
		// Position 3 is then DJ index 1, and getRelatedObject(3) returns 5.
		ids=new ArrayList<>();
		if (artistDJs!=null){
			for (int i=0;i<artistDJs.artists.size();i++){
				ids.add(artistDJs.artists.get(i).id);
			}
			for (int i=0;i<artistDJs.djs.size();i++){
				ids.add(artistDJs.djs.get(i).id);
			}
		}
	}

	@Override
	public int getCount() { return artistDJs.getSize();}

	@Override
	public Object getItem(int i) {
		// Example: with 2 artists, i = 2 returns djs.get(0) and i = 1 returns artists.get(1). The
		// return type is Object because the rows hold two model types.
		if (i>=artistDJs.artists.size()){
			return artistDJs.djs.get(i-artistDJs.artists.size());
		}
		return artistDJs.artists.get(i);
	}

	/**
	 * Reads the precomputed ids instead of branching on the split, so it returns the artist or DJ
	 * id without knowing which one it is.
	 */
	public int getRelatedObject(int position) {
		return ids.get(position);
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
		// Logs each row's id at debug level on every getView call.
		Log.d(TAG,"Id is "+ids.get(position));

		// The DJ branch loads the palette even for a null image, which completes at once with no
		// bitmap; the artist branch checks for null first. The banner is tagged with its image, so
		// a colour that comes after the row was reused for another image is dropped.
		if(position>=artistDJs.artists.size()) {
			rv.setTag(artistDJs.djs.get(position - artistDJs.artists.size()).getImage());
			Glide.with(mContext)
					.load(artistDJs.djs.get(position-artistDJs.artists.size()).getImage())
					.apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
					.into(channelIcon);

			ImageLoader.getInstance().loadImage(artistDJs.djs.get(position - artistDJs.artists.size()).getImage(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage == null) {
						rv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
						return;
					}
					// Palette generates asynchronously and falls back to colorPrimaryDark when the
					// DJ image has no vibrant swatch.
					Palette.from(loadedImage)
							.generate(new Palette.PaletteAsyncListener() {
								public void onGenerated(Palette p) {
									if (imageUri.equals(rv.getTag()))
										rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
								}
							});
				}
			});
			channelTitle.setText(artistDJs.djs.get(position - artistDJs.artists.size()).name);
		}
		else{
			Glide.with(mContext)
					.load(artistDJs.artists.get(position).getImage())
					.apply(RequestOptions.bitmapTransform(new CenterCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
					.into(channelIcon);

			ImageLoader imageLoader = ImageLoader.getInstance();
			rv.setTag(artistDJs.artists.get(position).getImage());
			// Only a non-null artist image starts the palette load. A null one gets
			// colorPrimaryDark at once.
			if(artistDJs.artists.get(position).getImage() != null)
				imageLoader.loadImage(artistDJs.artists.get(position).getImage(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Palette.from(loadedImage)
								.generate(new Palette.PaletteAsyncListener() {
									public void onGenerated(Palette p) {
										if (imageUri.equals(rv.getTag()))
											rv.setBackgroundColor(p.getVibrantColor(mContext.getResources().getColor(R.color.colorPrimaryDark)));
									}
								});
					}
				});
			else
				rv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
			channelTitle.setText(artistDJs.artists.get(position).name);
		}

		// Set again on each call, so a recycled view uses its current position. Taps on DJ
		// positions do nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (position<artistDJs.artists.size())
					artistSelectedListener.onArtistSelected(artistDJs.artists.get(position).id);
			}
		});
		return view;
	}

}

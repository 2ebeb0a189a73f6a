/*
 * Adapts a list of genres to a BaseAdapter grid, showing each genre's name in a genre_item cell.
 * Cells are reused through the view passed to getView, with only the text bound again. An item's
 * id is simply its position.
 */
package com.torrono.ipictorialmusic.Widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.ipictorialmusic.R;
import com.torrono.ipictorialmusic.Utilities.CustomListener;
import com.torrono.ipictorialmusic.models.response.GenreResponseModel;

import java.util.ArrayList;

/**
 * Grid adapter of genre tiles; it sets no click listener, the grid's OnItemClickListener handles
 * taps.
 */
public class GenreAdapter extends BaseAdapter {
    private Context mContext;
    private CustomListener.OnGenreSelectedListener mListener;
    private ArrayList<GenreResponseModel> mItems;

    public GenreAdapter(Context context, CustomListener.OnGenreSelectedListener listener, ArrayList<GenreResponseModel> items) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the cell count.
        return mItems.size();
    }

    @Override
    public GenreResponseModel getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when the list is reordered or changed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates only when the grid offers no recycled cell; a reused cell keeps its layout and
        // just gets new text.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.genre_item, viewGroup, false);
        }
        // The TextView is looked up on every call, as no holder is cached on the cell.
        TextView genreName = view.findViewById(R.id.genre_name);
        genreName.setText(getItem(position).name);
        return view;
    }
}

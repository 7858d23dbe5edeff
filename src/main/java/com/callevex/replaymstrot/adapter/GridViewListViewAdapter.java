/*
 * Adapts a list of GridViewListData entries to an Android adapter view, one row per entry. Each
 * getView call inflates a new item_performer_list_data row and writes the entry's name and
 * user_status into its text views. Glide loads pic_url into the row's image, tied to the given
 * PerformerFragment's lifecycle.
 */
package com.callevex.replaymstrot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevex.replaymstrot.R;
import com.callevex.replaymstrot.data.GridViewListData;
import com.callevex.replaymstrot.fragment.PerformerFragment;

import java.util.ArrayList;

public class GridViewListViewAdapter extends BaseAdapter {
    Context mContext = null;
    LayoutInflater mLayoutInflater = null;
    ArrayList<GridViewListData> listdata;
    PerformerFragment fragment;

    /**
     * This is static, so all instances share it, and each constructor overwrites it with its
     * searchStatus argument.
     */
    public static String search_status = "0";

    /**
     * Views of the row built most recently; each getView call overwrites them, so they only point
     * at the last row.
     */
    TextView name;
    ImageView pic_url;
    TextView user_status;

    /**
     * The list is held by reference, so changes made to it elsewhere appear once the adapter view
     * refreshes.
     */
    public GridViewListViewAdapter(Context context, ArrayList<GridViewListData> data, PerformerFragment fragment, String searchStatus) {
        this.mContext = context;
        this.listdata = data;
        this.fragment = fragment;
        search_status = searchStatus;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public GridViewListData getItem(int i) {
        return listdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it shifts when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.item_performer_list_data, null);

        final GridViewListData data = listdata.get(position);

        name = v.findViewById(R.id.name);
        pic_url = v.findViewById(R.id.pic_url);
        user_status = v.findViewById(R.id.user_status);

        name.setText(data.name);
        pic_url.setTag(data.pic_url);

        // override(100, 120) has Glide size the image to 100 by 120 pixels instead of the view's
        // measured size.
        Glide.with(fragment).load(data.pic_url).override(100, 120).into(pic_url);

        user_status.setText(data.user_status);

        return v;
    }
}

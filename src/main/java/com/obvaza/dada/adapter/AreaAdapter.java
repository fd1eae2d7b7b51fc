package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.AreaBean;

/**
 * Area list rows. Rows set no click listener, so the list's OnItemClickListener gets the taps.
 */
public class AreaAdapter extends BaseArrayAdapter<AreaBean> {

    public AreaAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_area);
        TextView info = (TextView) holder.getView(R.id.area_item_info);

        info.setText(getItem(position).area_info);
        return holder.getConvertView();
    }
}

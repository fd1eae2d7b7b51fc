package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.GoodDetailBean;

/**
 * Name/value rows of a good's specs. GoodDetailActivity adds the rows to a LinearLayout itself, so
 * parent is null here.
 */
public class SpecAdapter extends BaseArrayAdapter<GoodDetailBean.SpecInfo> {

    public SpecAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_spec);
        TextView name = (TextView) holder.getView(R.id.spec_name);
        TextView value = (TextView) holder.getView(R.id.spec_value);

        GoodDetailBean.SpecInfo item = getItem(position);
        name.setText(item.name);
        value.setText(item.value);
        return holder.getConvertView();
    }
}

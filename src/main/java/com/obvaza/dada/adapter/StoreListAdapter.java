/*
 * Turns each store search result into a row showing its logo, name, sales, goods count and area.
 * ViewHolder reuses recycled rows and caches their child views, so a bind only resets the values,
 * while ImageDownloader loads the logo in the background.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.imagedownload.ImageDownloader;

/**
 * Store search results. Taps are handled by the activity's item listener, which opens the store.
 */
public class StoreListAdapter extends BaseArrayAdapter<StoreInfoBean> {

    public StoreListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_store_list);
        ImageView logo = (ImageView) holder.getView(R.id.store_list_item_logo);
        TextView name = (TextView) holder.getView(R.id.store_list_item_name);
        TextView sales = (TextView) holder.getView(R.id.store_list_item_sales);
        TextView goodsNum = (TextView) holder.getView(R.id.store_list_item_goods_num);
        TextView area = (TextView) holder.getView(R.id.store_list_item_area);

        StoreInfoBean item = getItem(position);

        // The view is tagged with the new url first, so a logo still pending for the row's
        // previous store is dropped.
        ImageDownloader.getInstance().download(logo, item.store_logo);
        name.setText(item.store_name);
        // Both counts go through String.format with the default locale, so each string resource
        // needs one matching format specifier.
        sales.setText(String.format(mContext.getString(R.string.store_list_sales), item.store_sales));
        goodsNum.setText(String.format(mContext.getString(R.string.store_list_goods_num), item.goods_num));
        area.setText(item.area);
        return holder.getConvertView();
    }
}

/*
 * Shows a list of goods with image, name, store, price and review count, and opens the good or its
 * store when tapped.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.imagedownload.ImageDownloader;

public class GoodItemAdapter extends BaseArrayAdapter<GoodInfoBean> {

    public GoodItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_good_list);
        ImageView image = (ImageView) holder.getView(R.id.good_list_item_image);
        TextView name = (TextView) holder.getView(R.id.good_list_item_name);
        TextView shopName = (TextView) holder.getView(R.id.good_list_item_shop_name);
        TextView price = (TextView) holder.getView(R.id.good_list_item_price);
        TextView evaluation = (TextView) holder.getView(R.id.good_list_item_evaluation);
        holder.getView(R.id.good_list_item_cart);

        final GoodInfoBean item = getItem(position);

        ImageDownloader.getInstance().download(image, item.goods_image_url);
        name.setText(item.goods_name);
        shopName.setText(item.store_name);
        // The price string is shown as given, only prefixed with the currency sign.
        price.setText("￥" + item.goods_price);
        // comment_count is a format string filled with evaluation_count.
        evaluation.setText(String.format(mContext.getString(R.string.comment_count), item.evaluation_count));

        // The whole row opens the good's detail page, while the store name has its own listener
        // that opens the store. As a clickable child, the store name takes its own taps, so those
        // do not reach the row.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.launch(mContext, item.goods_id);
            }
        });

        shopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopDetailActivity.launch(mContext, item.store_id);
            }
        });

        return holder.getConvertView();
    }
}

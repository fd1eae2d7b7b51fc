package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.bean.MineBean;
import com.obvaza.dada.imagedownload.ImageDownloader;

/**
 * Menu rows of the mine page. The fragment sets no item listener, so each row opens its own page.
 */
public class MineAdapter extends BaseArrayAdapter<MineBean.MineItem> {

    public MineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_mine);
        ImageView icon = (ImageView) holder.getView(R.id.mine_item_icon);
        TextView name = (TextView) holder.getView(R.id.mine_item_name);

        final MineBean.MineItem item = getItem(position);

        ImageDownloader.getInstance().download(icon, item.icon_url);
        name.setText(item.name);

        // Set again on every bind, so a recycled row opens its current item.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(mContext, item.url, item.name);
            }
        });

        return holder.getConvertView();
    }
}

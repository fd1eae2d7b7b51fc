/*
 * Shows subcategory tiles, each an image and a name, sized so that three fit across the screen.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.CategroyGoodBean;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.utils.Utils;

public class CategoryGoodAdapter extends BaseArrayAdapter<CategroyGoodBean.CategroyGoodItem> {

    public CategoryGoodAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_category_good);
        ImageView image = (ImageView) holder.getView(R.id.category_good_image);
        TextView name = (TextView) holder.getView(R.id.category_good_name);

        CategroyGoodBean.CategroyGoodItem item = getItem(position);

        ImageDownloader.getInstance().download(image, item.image);
        name.setText(item.gc_name);

        // The height is set only when no convertView was passed, and a reused view keeps it. For
        // example, a 1080 px screen at density 3 gives (1080 - 348) / 3 = 244 px, so 116 dp is
        // held back from the width before it is split three ways.
        if (convertView == null) {
            image.getLayoutParams().height = (Utils.getScreenWidth() - Utils.dipToPx(116)) / 3;
        }

        return holder.getConvertView();
    }
}

/*
 * Lists category names and highlights one row by its position; setting a new index redraws all
 * rows.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.CategoryBean;

public class CategoryAdapter extends BaseArrayAdapter<CategoryBean.CategoryItem> {

    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until
     * another index is set, and an index outside the list highlights nothing.
     */
    private int mCurrSelectIndex;

    public CategoryAdapter(Context context) {
        super(context);
    }
    public void setCurrSelectIndex(int currentIndex) {
        mCurrSelectIndex = currentIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_category_list);
        TextView name = (TextView) holder.getView(R.id.category_name);

        CategoryBean.CategoryItem item = getItem(position);
        name.setText(item.gc_name);

        // The selected row is transparent and the others are opaque white. This is set on
        // every bind because rows are recycled.
        holder.getConvertView().setBackgroundColor((mCurrSelectIndex == position) ? Color.TRANSPARENT : Color.WHITE);
        return holder.getConvertView();
    }
}

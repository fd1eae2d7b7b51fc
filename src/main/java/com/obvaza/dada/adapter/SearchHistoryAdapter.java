/*
 * Fills a list with plain text rows, one per saved search keyword, reusing recycled rows through
 * ViewHolder so each row layout is inflated and its text view looked up only once.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;

/**
 * Search history keywords. Taps are handled by the activity's item listener.
 */
public class SearchHistoryAdapter extends BaseArrayAdapter<String> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_search_history);
        TextView keyword = (TextView) holder.getView(R.id.search_history_keyword);

        // The item is the keyword string itself.
        keyword.setText(getItem(position));
        return holder.getConvertView();
    }
}

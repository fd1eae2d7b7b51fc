package com.obvaza.dada.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Row view holder kept as the row's tag; child views are looked up once and cached.
 */
public class ViewHolder {
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();
    /**
     * Children looked up inside a parent, keyed by parent and child id, because the same child id
     * can sit in several included parents.
     */
    private final Map<Long, View> mChildViews = new HashMap<Long, View>();

    private ViewHolder(Context context, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        mConvertView.setTag(this);
    }

    /**
     * Inflates layoutId when convertView is null, otherwise returns the holder kept in its tag.
     */
    public static ViewHolder get(Context context, View convertView, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * Finds childId inside the view parentId.
     */
    public View getView(int parentId, int childId) {
        Long key = ((long) parentId << 32) | (childId & 0xffffffffL);
        View view = mChildViews.get(key);
        if (view == null) {
            View parent = getView(parentId);
            if (parent == null) {
                return null;
            }
            view = parent.findViewById(childId);
            mChildViews.put(key, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}

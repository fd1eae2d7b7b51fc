/*
 * Extends ArrayAdapter with helpers that replace or append items from a list or a single object;
 * subclasses build their own rows from the stored context.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obvaza.dada.utils.BaseTypeUtils;

import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    protected Context mContext;

    public BaseArrayAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty.
     */
    public void setList(List<T> list) {
        this.clear();
        if (BaseTypeUtils.isListEmpty(list)) {
            return;
        }
        for (T obj : list) {
            synchronized (list) {
                this.add(obj);
            }
        }
    }

    public void addList(List<T> list) {
        if (BaseTypeUtils.isListEmpty(list)) {
            return;
        }
        for (T obj : list) {
            synchronized (list) {
                this.add(obj);
            }
        }
    }

    /**
     * A null object is ignored and the current items are kept, unlike setList, which clears on
     * empty input.
     */
    public void setData(T obj) {
        if (obj == null) {
            return;
        }
        this.clear();
        this.add(obj);
    }

    public void addData(T obj) {
        if (obj == null) {
            return;
        }
        this.add(obj);
    }
}

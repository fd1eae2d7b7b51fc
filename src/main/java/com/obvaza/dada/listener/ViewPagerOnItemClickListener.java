/*
 * Callback that receives the clicked page view and its index.
 */
package com.obvaza.dada.listener;

import android.view.View;

/**
 * viewpager点击事件监听回调接口
 */
public interface ViewPagerOnItemClickListener {
    void onItemClick(View view, int position);
}

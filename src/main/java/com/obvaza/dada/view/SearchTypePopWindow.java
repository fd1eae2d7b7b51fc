/*
 * Shows a small popup just below a given view offering two search types, 1 and 2, and reports the
 * choice and the closing to a listener. show builds a new PopupWindow on each call and keeps it in
 * window. Tapping an option reports onSelect and then closes through dismiss. Closing with the
 * back key or an outside tap reaches the listener through the window's own dismiss listener.
 */
package com.obvaza.dada.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obvaza.dada.R;
import com.obvaza.dada.utils.Utils;

public class SearchTypePopWindow {

    private Context mContext;

    public interface OnSelectSearchTypeListener {
        /**
         * 搜索类型
         * 
         * @param type 1为货品，2是铺头
         */
        void onSelect(int type);

        void onDismiss();
    }

    private PopupWindow window;
    private OnSelectSearchTypeListener mListener;

    public SearchTypePopWindow(Context context, OnSelectSearchTypeListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void show(View parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_window_search_select_type, null);

        // Fixed size of 45dp by 50dp, set here regardless of the inflated layout's own dimensions.
        window = new PopupWindow(view, Utils.dipToPx(45), Utils.dipToPx(50));
        // 使其聚集 点击类似back键等操作有效
        window.setFocusable(true);
        // 设置允许在外点击消失
        window.setOutsideTouchable(true);
        // 设置动画
        window.setAnimationStyle(R.style.popup_anim);
        // 强制更新
        window.update();
        // 设置弹出窗体的背景
        window.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // NO_GRAVITY makes x and y absolute screen coordinates: the popup's top-left sits at the
        // parent's left edge and 23dp below the parent's top.
        window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + Utils.dipToPx(23));

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        view.findViewById(R.id.pop_good).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(1);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.pop_shop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(2);
                }
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (window != null) {
            // window is cleared after dismissing, so a later call to dismiss skips both the close
            // and the listener callback.
            window.dismiss();
            window = null;
            if (mListener != null) {
                mListener.onDismiss();
            }
        }
    }
}

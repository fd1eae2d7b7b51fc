/*
 * Draws a horizontal row of dot images in which at most one dot uses the selected drawable.
 * setCount rebuilds the row and selects the first dot, and setCurrIndex then restyles every dot
 * against the stored index. setCurrIndex therefore only has dots to mark after setCount has run.
 */
package com.obvaza.dada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvaza.dada.R;
import com.obvaza.dada.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {

    private Context mContext;

    private List<ImageView> mDotViewList = new ArrayList<ImageView>();

    private int mCurrIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 设置圆点个数
     */
    public void setCount(int count) {
        removeAllViews();
        mDotViewList.clear();
        for (int i = 0; i < count; i++) {
            mDotViewList.add(addDotView());
        }
        // Resets the selection so a rebuilt row never keeps a stale index; with a count of 0 the
        // loop adds no dots and the row stays empty.
        setCurrIndex(0);
    }

    /**
     * 设置当前位置
     */
    public void setCurrIndex(int index) {
        mCurrIndex = index;
        // An index outside 0 to size-1 matches no dot, so every dot is left unselected rather than
        // an exception being thrown.
        for (int i = 0; i < mDotViewList.size(); i++) {
            ImageView imageView = mDotViewList.get(i);
            if (i == index) {
                imageView.setImageResource(R.drawable.dot_select);
            } else {
                imageView.setImageResource(R.drawable.dot);
            }
        }
    }

    /**
     * 添加圆点
     */
    private ImageView addDotView() {
        // Each dot is 8dp square with a 7.5dp margin on its left, so the first dot is also inset
        // from the row's start.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dipToPx(8), Utils.dipToPx(8));
        lp.leftMargin = Utils.dipToPx(7.5f);
        ImageView view = new ImageView(mContext);
        view.setImageResource(R.drawable.dot);
        addView(view, lp);
        return view;
    }
}

package com.obvaza.dada.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager (轮播) that loops and turns its pages by itself while attached to a window.
 * Subclasses make the page view for each item in fetchView.
 * <p>
 * With two or more items the adapter repeats the list LOOP_COPIES times and paging starts in the
 * middle copy; whenever the pager comes to rest near either end it jumps back to the same item in
 * the middle, so the user never reaches an end. Listeners set with setLoopOnPageChangeListener get
 * the real index 0..n-1. Like any ViewPager it fills the space its parent gives it.
 */
public abstract class LoopViewPager<T> extends ViewPager {

    /**
     * Time between automatic page turns, in ms.
     */
    private static final long LOOP_INTERVAL = 4000;

    /**
     * How many times the list is repeated in the adapter. Kept moderate: ViewPager works with
     * float page offsets, which lose precision for very large positions.
     */
    private static final int LOOP_COPIES = 100;

    protected Context mContext;

    private List<T> mList = new ArrayList<T>();

    private ViewPager.OnPageChangeListener mLoopListener;

    private boolean mAttached;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // A hidden pager (e.g. in a hidden fragment) stays where it is.
            if (isShown() && mList.size() > 1) {
                recenterIfNeeded();
                setCurrentItem(getCurrentItem() + 1, true);
            }
            startLoop();
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mLoopListener != null && !mList.isEmpty()) {
                    mLoopListener.onPageScrolled(position % mList.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mLoopListener != null && !mList.isEmpty()) {
                    mLoopListener.onPageSelected(position % mList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    recenterIfNeeded();
                }
                if (mLoopListener != null) {
                    mLoopListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Makes the page view for one item. A new view is asked for every time a page is created.
     */
    protected abstract View fetchView(T item);

    /**
     * Shows the given items from the first one. A null or empty list shows nothing; a single item
     * neither loops nor turns.
     */
    public void setDataForPager(List<T> list) {
        mList = new ArrayList<T>();
        if (list != null) {
            mList.addAll(list);
        }
        setAdapter(new LoopAdapter());
        if (mList.size() > 1) {
            setCurrentItem(getStartItem(), false);
        }
        startLoop();
    }

    /**
     * The listener gets real item indexes 0..n-1 in onPageSelected and onPageScrolled.
     */
    public void setLoopOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mLoopListener = listener;
    }

    /**
     * First item of the middle copy.
     */
    private int getStartItem() {
        return mList.size() * (LOOP_COPIES / 2);
    }

    /**
     * Jumps, without animation, from the first or last copy back to the same item in the middle.
     */
    private void recenterIfNeeded() {
        int size = mList.size();
        if (size <= 1) {
            return;
        }
        int current = getCurrentItem();
        if (current < size || current >= size * (LOOP_COPIES - 1)) {
            setCurrentItem(getStartItem() + current % size, false);
        }
    }

    private void startLoop() {
        removeCallbacks(mLoopRunnable);
        if (mAttached && mList.size() > 1) {
            postDelayed(mLoopRunnable, LOOP_INTERVAL);
        }
    }

    private void stopLoop() {
        removeCallbacks(mLoopRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No automatic turn while a finger is on the pager; the wait starts again on release.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopLoop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startLoop();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = mList.size();
            return size > 1 ? size * LOOP_COPIES : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = fetchView(mList.get(position % mList.size()));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

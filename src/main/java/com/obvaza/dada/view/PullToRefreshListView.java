package com.obvaza.dada.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.R;

/**
 * ListView with a pull-down header. When the list is at its top, pulling down reveals the header;
 * releasing once the header is fully shown starts a refresh (OnRefreshListener.onRefresh), which
 * lasts until onRefreshComplete(boolean) is called. The header is the list's first header view,
 * added in the constructor, before any header of the caller.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        /**
         * The header has gone back up after a refresh.
         */
        void onRefreshDone();

        /**
         * onRefreshComplete(boolean) was called: the refreshing state has ended.
         */
        void onRefreshComplete();

        /**
         * The user released the header after pulling it fully out.
         */
        void onRefresh();

        /**
         * Load more. This list never calls it.
         */
        void onLoad();

        /**
         * A pull has begun.
         */
        void onPulling();
    }

    private static final int STATE_DONE = 0;
    /** Pulled less than the header's height; releasing cancels. */
    private static final int STATE_PULLING = 1;
    /** Pulled past the header's height; releasing refreshes. */
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header follows the finger at half its speed. */
    private static final float PULL_RATIO = 2f;

    private static final long HIDE_DURATION = 200;

    private View mHeaderView;
    private TextView mHeaderText;
    private View mHeaderProgress;
    private int mHeaderHeight;
    private int mTouchSlop;

    private int mState = STATE_DONE;
    private OnRefreshListener mListener;

    /** The gesture is being watched for a pull: the list is at its top. */
    private boolean mTracking;
    /** A child (e.g. a banner pager) claimed the current gesture. */
    private boolean mChildClaimed;
    private float mStartX;
    private float mStartY;

    private ValueAnimator mHideAnimator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_pull_header, this, false);
        mHeaderText = mHeaderView.findViewById(R.id.pull_header_text);
        mHeaderProgress = mHeaderView.findViewById(R.id.pull_header_progress);

        // The header is hidden by a negative top padding of its own height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);

        addHeaderView(mHeaderView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends the refreshing state and hides the header, sliding it up when smooth is true.
     */
    public void onRefreshComplete(boolean smooth) {
        setState(STATE_DONE);
        if (mListener != null) {
            mListener.onRefreshComplete();
        }
        hideHeader(smooth, true);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mChildClaimed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched here rather than in onTouchEvent, because clickable rows and the banner take the
        // gesture's first events before the list sees them.
        if (mState == STATE_REFRESHING || (mHideAnimator != null && mHideAnimator.isRunning())) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mChildClaimed = false;
                mTracking = isAtTop();
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_DONE) {
                    if (mChildClaimed || !isAtTop()) {
                        mTracking = false;
                        break;
                    }
                    if (!mTracking) {
                        // The list has come back to its top during the gesture.
                        mTracking = true;
                        mStartX = ev.getX();
                        mStartY = ev.getY();
                        break;
                    }
                    float dx = ev.getX() - mStartX;
                    float dy = ev.getY() - mStartY;
                    if (dy <= mTouchSlop || Math.abs(dx) >= dy) {
                        break;
                    }
                    // A pull begins: the rows and the list drop the gesture, so no click or
                    // scroll follows from it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    setState(STATE_PULLING);
                    if (mListener != null) {
                        mListener.onPulling();
                    }
                }
                int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                setHeaderPadding(Math.max(pull, 0) - mHeaderHeight);
                setState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    setHeaderPadding(0);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                    return true;
                }
                if (mState == STATE_PULLING) {
                    setState(STATE_DONE);
                    hideHeader(true, false);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case STATE_PULLING:
                mHeaderText.setText(R.string.pull_header_pull);
                mHeaderProgress.setVisibility(View.GONE);
                break;
            case STATE_RELEASE:
                mHeaderText.setText(R.string.pull_header_release);
                mHeaderProgress.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                mHeaderText.setText(R.string.pull_header_refreshing);
                mHeaderProgress.setVisibility(View.VISIBLE);
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top,
                mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
    }

    /**
     * Moves the header back out of sight; afterRefresh reports onRefreshDone once it is hidden.
     */
    private void hideHeader(boolean smooth, final boolean afterRefresh) {
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
            mHideAnimator = null;
        }
        int from = mHeaderView.getPaddingTop();
        int to = -mHeaderHeight;
        if (!smooth || from == to) {
            setHeaderPadding(to);
            if (afterRefresh && mListener != null) {
                mListener.onRefreshDone();
            }
            return;
        }
        mHideAnimator = ValueAnimator.ofInt(from, to);
        mHideAnimator.setDuration(HIDE_DURATION);
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPadding((Integer) animation.getAnimatedValue());
            }
        });
        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHeaderPadding(-mHeaderHeight);
                if (afterRefresh && mListener != null) {
                    mListener.onRefreshDone();
                }
            }
        });
        mHideAnimator.start();
    }
}

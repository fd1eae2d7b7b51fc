/*
 * Wraps a page's content in a frame that switches between a loading indicator, three error panels
 * and the content itself. init inflates the shared layout and wires each error panel to the
 * refresh listener, so tapping any error panel asks the owner to reload. createPage or addContent
 * puts the page's own layout inside the content container. Callers then drive the state with
 * loading, error and finish, each of which sets every panel's visibility explicitly, so the last
 * call alone decides what shows.
 */
package com.obvaza.dada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvaza.dada.R;

public class LoadingLayout extends RelativeLayout {

    /**
     * NO_NET and NO_DATA each select their own panel; DATA_ERROR falls to the HTTP error panel in
     * error's final branch.
     */
    public enum ErrorType {
        NO_NET, NO_DATA, DATA_ERROR,
    }

    private View mLoadingLayout;
    private View mErrorNoNetLayout;
    private View mErrorNoDataLayout;
    private View mErrorHttpLayout;

    private View mContentLayout;

    /**
     * Background shown whenever the content is hidden and hidden whenever it shows, so the two
     * never appear together.
     */
    private View mBgLayout;

    public interface RefreshDataListener {
        void onRefresh();
    }

    private RefreshDataListener mListener;

    public void setOnRefreshListener(RefreshDataListener listener) {
        mListener = listener;
    }

    public static LoadingLayout createPage(Context context, int layoutID) {
        LoadingLayout layout = new LoadingLayout(context);
        layout.addContent(layoutID);
        return layout;
    }

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout must define all six ids, because each looked-up panel is used directly
        // without a null check.
        inflate(getContext(), R.layout.layout_loading, this);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mErrorNoNetLayout = findViewById(R.id.error_no_net);
        mErrorNoDataLayout = findViewById(R.id.error_no_data);
        mErrorHttpLayout = findViewById(R.id.error_http);
        mContentLayout = findViewById(R.id.content);
        mBgLayout = findViewById(R.id.loading_bg);

        mErrorNoNetLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on an error panel before setOnRefreshListener is called does nothing.
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        mErrorNoDataLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        mErrorHttpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    /**
     * 加载前的状态
     */
    public void loading() {
        loading(false);
    }

    /**
     * With contentVisible true the earlier content stays on screen behind the loading indicator
     * and the background is hidden; with false, only the indicator and background show.
     */
    public void loading(boolean contentVisible) {

        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorNoNetLayout.setVisibility(View.GONE);
        mErrorNoDataLayout.setVisibility(View.GONE);
        mErrorHttpLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        mBgLayout.setVisibility(contentVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 当有错误的时候
     * 
     * @param type
     */
    public void error(ErrorType type) {
        error(type, false);
    }

    /**
     * 当有错误的时候
     * 
     * @param type
     */
    public void error(ErrorType type, boolean contentVisible) {

        // Exactly one error panel is made visible and the other two are hidden, so switching from
        // one error type to another leaves no stale panel.
        mLoadingLayout.setVisibility(View.GONE);
        if (type == ErrorType.NO_NET) {
            mErrorNoNetLayout.setVisibility(View.VISIBLE);
            mErrorNoDataLayout.setVisibility(View.GONE);
            mErrorHttpLayout.setVisibility(View.GONE);
        } else if (type == ErrorType.NO_DATA) {
            mErrorNoNetLayout.setVisibility(View.GONE);
            mErrorNoDataLayout.setVisibility(View.VISIBLE);
            mErrorHttpLayout.setVisibility(View.GONE);
        } else {
            mErrorNoNetLayout.setVisibility(View.GONE);
            mErrorNoDataLayout.setVisibility(View.GONE);
            mErrorHttpLayout.setVisibility(View.VISIBLE);
        }
        mContentLayout.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        mBgLayout.setVisibility(contentVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 当网络加载完成后回调
     */
    public void finish() {

        // Unlike loading and error, finish takes no flag: content is always shown and the
        // background always hidden.
        mLoadingLayout.setVisibility(View.GONE);
        mErrorNoNetLayout.setVisibility(View.GONE);
        mErrorNoDataLayout.setVisibility(View.GONE);
        mErrorHttpLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        mBgLayout.setVisibility(View.GONE);
    }

    public void addContent(int layoutID) {
        // Inflates with the content container as an attached root, so each call appends another
        // layout after any earlier one instead of replacing it.
        inflate(getContext(), layoutID, (ViewGroup) mContentLayout);
    }
}

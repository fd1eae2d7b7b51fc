/*
 * Base for fragments whose content sits inside a LoadingLayout, which shows loading, error or
 * finished states. onCreateView builds that layout from getContentId and wires its refresh action
 * to requestData. It then calls init and requestData in that order and marks the fragment
 * prepared. Subclasses find views through getViewById, which searches the layout. An optional
 * state callback fires when the activity is created and again each time the fragment is shown.
 */
package com.obvaza.dada.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.LoadingLayout;

public abstract class BaseFragment extends Fragment implements FragmentListener {
    /**
     * fragment内容
     */
    private LoadingLayout mLoadingLayout;
    protected Context mContext;
    public boolean mIsPrepared;
    protected boolean mHasInited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity, set here before onCreateView uses it to build the layout.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHasInited = true;
        if (mCallback != null) mCallback.inited();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLoadingLayout = LoadingLayout.createPage(mContext, getContentId());
        mLoadingLayout.setOnRefreshListener(new LoadingLayout.RefreshDataListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        // init runs before requestData, so subclasses can look up their views before a request is
        // sent. Both run after the layout exists, because getViewById searches it.
        init();
        requestData();
        mIsPrepared = true;
        return mLoadingLayout;
    }

    /**
     * 内容加载
     */
    public void showLoading() {
        mLoadingLayout.loading();
    }

    /**
     * 内容加载，但是内容显示
     */
    public void showLoadingShowContent() {
        mLoadingLayout.loading(true);
    }

    /**
     * 没有数据异常
     *
     * @param isNoData
     */
    public void showError(boolean isNoData) {
        // No network wins over isNoData; otherwise isNoData chooses the empty-data error over the
        // generic data error.
        if (!Utils.isNetworkAvailable()) {
            mLoadingLayout.error(LoadingLayout.ErrorType.NO_NET);
        } else if (isNoData) {
            mLoadingLayout.error(LoadingLayout.ErrorType.NO_DATA);
        } else {
            mLoadingLayout.error(LoadingLayout.ErrorType.DATA_ERROR);
        }
    }

    public void finish() {
        mLoadingLayout.finish();
    }

    /**
     * 子类实现数据初始化
     */
    protected abstract void init();

    /**
     * 请求数据
     */
    protected abstract void requestData();

    /**
     * 获取内容view
     *
     * @return
     */
    protected abstract int getContentId();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected <T extends View> T getViewById(int id) {
        return getViewById(mLoadingLayout, id);
    }

    protected <T extends View> T getViewById(View parent, int id) {
        // Returns null before onCreateView has built the layout, whatever parent is passed.
        return (mLoadingLayout != null ? parent.findViewById(id) : null);
    }

    private OnFragmentStateCallback mCallback;


    public interface OnFragmentStateCallback {
        void inited();
    }

    public void setCallback(OnFragmentStateCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
    }

    @Override
    public int getDisappearFlag() {
        return 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible re-fires inited; hiding does not.
        if (mCallback != null && !hidden) {
            mCallback.inited();
        }
    }
}

package com.obvaza.dada.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.obvaza.dada.R;
import com.obvaza.dada.fragment.BaseFragment;
import com.obvaza.dada.fragment.FragmentListener;
import com.obvaza.dada.utils.ActivityUtils;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.LoadingLayout;

import cn.jpush.android.api.JPushInterface;

/**
 * Base of every screen but the splash. With no child layout the whole page sits in a
 * LoadingLayout; otherwise the outer page stays visible and only the child layout, placed in the
 * outer page's base_child_content, gets the loading and error states.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    private LoadingLayout mLoadingLayout;
    private ProgressDialog mLoadingDialog;
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init, which may already use it.
        mContext = this;
        ActivityUtils.getInstance().addActivity(this);

        if (getChildContentId() == 0) {
            mLoadingLayout = LoadingLayout.createPage(this, getContentId());
            setContentView(mLoadingLayout);
        } else {
            setContentView(getContentId());
            mLoadingLayout = LoadingLayout.createPage(this, getChildContentId());
            ViewGroup container = findViewById(R.id.base_child_content);
            container.addView(mLoadingLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLoadingLayout.setOnRefreshListener(new LoadingLayout.RefreshDataListener() {
            @Override
            public void onRefresh() {
                // The retry action on the error page runs requestData again.
                requestData();
            }
        });
        // init runs first so that requestData can use the views it finds.
        init();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        // A dialog still showing would leak the window.
        dismissLoadingDialog();
        ActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 页面布局；没有子布局时整个页面放在LoadingLayout里
     */
    protected abstract int getContentId();

    /**
     * 子内容布局，0表示没有
     */
    protected abstract int getChildContentId();

    /**
     * 子类实现数据初始化
     */
    protected abstract void init();

    /**
     * 请求数据
     */
    protected abstract void requestData();

    public abstract String getActivityName();

    public abstract Activity getActivity();

    /**
     * Tags of the fragments switched by showFragmentIfNeeded; none by default.
     */
    public String[] getAllFragmentTags() {
        return null;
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

    public void hideLoading() {
        mLoadingLayout.finish();
    }

    /**
     * No network takes precedence over no data, which takes precedence over a data error.
     */
    public void showError(boolean isNoData) {
        mLoadingLayout.error(getErrorType(isNoData));
    }

    public void showErrorShowContent(boolean isNoData) {
        mLoadingLayout.error(getErrorType(isNoData), true);
    }

    private LoadingLayout.ErrorType getErrorType(boolean isNoData) {
        if (!Utils.isNetworkAvailable()) {
            return LoadingLayout.ErrorType.NO_NET;
        } else if (isNoData) {
            return LoadingLayout.ErrorType.NO_DATA;
        }
        return LoadingLayout.ErrorType.DATA_ERROR;
    }

    /**
     * Modal progress dialog; showing it again while it shows does nothing.
     */
    public void showLoadingDialog() {
        if (mDestroyed || isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage(getString(R.string.label_loading));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when nothing shows and after the activity has finished.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone.
            }
        }
    }

    /**
     * Searches the whole window, outer and child layout alike.
     */
    protected <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Finds childId inside the view parentId, for ids that occur in several includes.
     */
    protected <T extends View> T getViewById(int parentId, int childId) {
        View parent = findViewById(parentId);
        return parent == null ? null : parent.findViewById(childId);
    }

    /**
     * Hides the other shown fragments of getAllFragmentTags and shows f, adding it on first use.
     * After a recreation the fragment restored under f's tag is shown instead of adding f again.
     */
    public void showFragmentIfNeeded(BaseFragment f) {
        if (f == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment restored = manager.findFragmentByTag(f.getTagName());
        Fragment target = restored != null ? restored : f;
        FragmentTransaction transaction = manager.beginTransaction();
        String[] tags = getAllFragmentTags();
        if (tags != null) {
            for (String tag : tags) {
                Fragment other = manager.findFragmentByTag(tag);
                if (other != null && other != target && !other.isHidden()) {
                    transaction.hide(other);
                    if (other instanceof FragmentListener) {
                        ((FragmentListener) other).onHide();
                    }
                }
            }
        }
        boolean added = target.isAdded();
        if (added) {
            transaction.show(target);
        } else {
            transaction.add(f.getContainerId(), target, f.getTagName());
        }
        transaction.commitAllowingStateLoss();
        // Run it now so that a quick second switch finds this fragment added.
        manager.executePendingTransactions();
        if (added && target instanceof FragmentListener) {
            ((FragmentListener) target).onShow();
        }
    }
}

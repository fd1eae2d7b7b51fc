/*
 * Shows the signed-in user's cart in a list with a footer holding the total price, a select-all
 * box and a settle/delete button. It has two modes. Normal mode sends selection changes to the
 * server and settles to the order screen. Edit mode, switched by edit, ticks lines locally for
 * deletion. After a selection or delete request succeeds, the whole cart is fetched again and
 * fillViews redraws the list and footer.
 */
package com.obvaza.dada.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.OrderActivity;
import com.obvaza.dada.adapter.CartListAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.CartListBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.parser.CartListParser;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "cart";


    private View mEmptyFrame;//无数据

    //购物车列表
    private View mFooterView;
    private TextView mTotalPriceText;
    private TextView mSettleView;
    private CheckBox mSelectAllCheck;
    private ListView mListView;
    private CartListAdapter mAdapter;

    /**
     * This is the last cart fetched successfully, and it is null until then. The code uses that to
     * tell a first load, with full-page loading and error, from a refresh, with a dialog and a
     * toast.
     */
    private CartListBean mCartList;

    //是否正在编辑
    public boolean mIsEditing;

    @Override
    protected int getContentId() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void init() {
        mEmptyFrame = getViewById(R.id.cart_empty_frame);

        mListView = getViewById(R.id.cart_listview);
        //初始化列表
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_list_footer, null);
        mTotalPriceText = mFooterView.findViewById(R.id.cart_footer_total_price);
        mSelectAllCheck = mFooterView.findViewById(R.id.cart_footer_all_rb);
        mSettleView = mFooterView.findViewById(R.id.cart_footer_settle);
        // The footer is added before the adapter is set and sits below the cart rows as the last
        // list item.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter = new CartListAdapter(mContext,
                new CartListAdapter.OnCartChangedListener() {
                    // The adapter calls this when a row changes. The total is recomputed locally
                    // from mCartList rather than taken from the server sum, and the select-all box
                    // follows the current mode.
                    @Override
                    public void onChange() {
                        //刷新footer中的数据
                        mTotalPriceText.setText(String.format(getString(R.string.goods_total_price), mCartList
                                .getTotalPrice()));
                        mSelectAllCheck.setChecked(mCartList.getTotalSelectStatue(mIsEditing));
                    }

                    @Override
                    public boolean isEditing() {
                        return mIsEditing;
                    }

                    // Store-level taps use the same request as select-all, passing a store id
                    // where select-all passes null.
                    @Override
                    public void requestSelectCart(boolean isSelect, String storeId) {
                        CartFragment.this.requestSelectCart(isSelect, storeId);
                    }
                }));
        getViewById(R.id.cart_goto_watch).setOnClickListener(this);
        mSettleView.setOnClickListener(this);
        mSelectAllCheck.setOnClickListener(this);
        // When signed out, the empty frame shows and the list hides. requestCartList then returns
        // early, so this view stays.
        if (TextUtils.isEmpty(DataHelper.getToken())) {
            mEmptyFrame.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestData() {
        requestCartList();
    }

    /**
     * 更新ui
     */
    private void fillViews(CartListBean bean) {
        // The check reads mCartList, which the caller has already set to this same bean. An empty
        // cart leaves the views as they were.
        if (mCartList == null || BaseTypeUtils.isListEmpty(mCartList.cartList)) {
            return;
        }
        // Each store's selection is updated for the current mode before the list reaches the
        // adapter.
        for (CartListBean.CartBean cart : mCartList.cartList) {
            cart.updateIsSelect(mIsEditing);
        }
        mAdapter.setList(bean.cartList);
        // Here the footer shows the server's sum, not the locally computed total.
        mTotalPriceText.setText(String.format(getString(R.string.goods_total_price), bean.sum));
        mSelectAllCheck.setChecked(mCartList.getTotalSelectStatue(mIsEditing));
    }

    /**
     * 编辑模式
     */
    public void edit() {
        if (mCartList == null) {
            return;
        }
        // Switching mode relabels the button, to delete while editing and settle otherwise. It
        // recomputes each store's selection and the select-all box for the new mode without any
        // request.
        mIsEditing = !mIsEditing;
        mSettleView.setText(mIsEditing ? R.string.delete : R.string.settle);
        for (CartListBean.CartBean cart : mCartList.cartList) {
            cart.updateIsSelect(mIsEditing);
        }
        mSelectAllCheck.setChecked(mCartList.getTotalSelectStatue(mIsEditing));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_goto_watch:
                //去看看
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).changeToHomeTab();
                }
                break;
            case R.id.cart_footer_settle:
                if (mCartList == null) return;
                // In edit mode the button deletes the ticked lines, and an empty id string means
                // nothing is ticked, so only a prompt shows. Otherwise the order screen opens if
                // the cart can be settled.
                if (mIsEditing) {
                    String cart_ids = mCartList.getDeleteCardIds();
                    if (TextUtils.isEmpty(cart_ids)) {
                        ToastUtils.showToast(R.string.select_goods);
                    } else {
                        requestDeleteCart(cart_ids);
                    }
                } else {
                    if (mCartList.canSettle()) {
                        OrderActivity.launch(mContext);
                    } else {
                        ToastUtils.showToast(R.string.select_goods);
                    }
                }

                break;
            case R.id.cart_footer_all_rb:
                if (mCartList == null) return;
                // Outside edit mode select-all is sent to the server. In edit mode it ticks or
                // unticks every line for deletion, through each store's toggle.
                if (!mIsEditing) {
                    // A CheckBox has already flipped by the time onClick runs, so isChecked is the
                    // state the user asked for.
                    requestSelectCart(mSelectAllCheck.isChecked(), null);
                } else {
                    for (CartListBean.CartBean cart : mCartList.cartList) {
                        cart.isSelect = !mSelectAllCheck.isChecked();
                        cart.select(true);
                    }
                    // The adapter is refreshed once, after all stores are updated, with no server
                    // request.
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onShow() {
        // Showing the tab always leaves edit mode. Only when signed in and attached is the button
        // relabelled and the cart reloaded.
        mIsEditing = false;
        //仅在已登录时刷新
        if (!TextUtils.isEmpty(DataHelper.getToken())) {
            if (mContext != null) {
                mSettleView.setText(mIsEditing ? R.string.delete : R.string.settle);
                requestCartList();
            }
        }
    }

    /**
     * 请求购物车列表
     */
    public void requestCartList() {
        // Without a token there is no cart to ask for; the empty frame stays.
        if (TextUtils.isEmpty(DataHelper.getToken())) {
            return;
        }
        // A first load uses the full-page loading view, and later loads keep the content visible
        // under a dialog. The dialog is dismissed on every response either way.
        if (mCartList == null) {
            showLoading();
        } else {
            ((BaseActivity) mContext).showLoadingDialog();
        }
        new HttpRequest<CartListBean>().setUrl(UrlMaker.getCartList())
                .addPostParam("key", DataHelper.getToken())
                .setParser(new CartListParser())
                .setCallback(new SimpleResponse<CartListBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CartListBean> request, CartListBean result, DataHull
                            dataHull, VolleyResponse.NetworkResponseState errorType) {
                        ((BaseActivity) mContext).dismissLoadingDialog();
                        // On success the page leaves its loading state and mCartList is replaced
                        // before fillViews reads it. An empty cart shows the empty frame instead.
                        if (errorType == VolleyResponse.NetworkResponseState.SUCCESS) {
                            finish();
                            mCartList = result;
                            if (BaseTypeUtils.isListEmpty(result.cartList)) {
                                mEmptyFrame.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                mEmptyFrame.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                //加载内容
                                fillViews(result);
                            }
                        } else if (mCartList == null) {
                            // A failed first load shows a page error. A failed refresh keeps the
                            // old cart and only shows a toast.
                            showError(false);
                        } else {
                            ToastUtils.showToast(dataHull, R.string.requst_cart_fail);
                        }
                    }
                }).add();
    }

    /**
     * 选中商品/店铺
     *
     * @param isSelect
     */
    public void requestSelectCart(boolean isSelect, final String storeId) {
        ((BaseActivity) mContext).showLoadingDialog();
        // mCartList is read without a check, so this needs a loaded cart. The server gets the
        // matching cart ids and "1" or "0" for the new state.
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getCartEditSelected())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("cart_ids", mCartList.getCardIds(isSelect, storeId))
                .addPostParam("is_selected", isSelect ? "1" : "0")
                .setParser(new OperateParser())
                .setCallback(new SimpleResponse<OperateBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull
                            dataHull, VolleyResponse.NetworkResponseState errorType) {
                        ((BaseActivity) mContext).dismissLoadingDialog();
                        if (errorType == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // Success reloads the cart, so the list and totals come back from the
                            // server.
                            requestCartList();
                        } else {
                            // After a failed select-all, which has no store id, the box is flipped
                            // back to undo the click. A failed store-level request only shows a
                            // toast.
                            if (TextUtils.isEmpty(storeId)) {
                                mSelectAllCheck.setChecked(!mSelectAllCheck.isChecked());
                            }
                            ToastUtils.showToast(dataHull, R.string.modify_cart_fail);
                        }
                    }
                }).add();
    }

    /**
     * 删除购物车
     *
     * @param cart_ids
     */
    private void requestDeleteCart(String cart_ids) {
        // Deletion keeps the content visible under the loading overlay, and finish clears it on
        // any response.
        showLoadingShowContent();
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getRemoveCart())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("cart_ids", cart_ids)
                .setParser(new OperateParser())
                .setCallback(new SimpleResponse<OperateBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull
                            dataHull, VolleyResponse.NetworkResponseState errorType) {
                        finish();
                        // The cart is reloaded only if the state is SUCCESS and the success flag
                        // is true.
                        if (errorType == VolleyResponse.NetworkResponseState.SUCCESS && result.success) {
                            requestCartList();
                        } else {
                            ToastUtils.showToast(dataHull, R.string.delete_cart_fail);
                        }
                    }
                }).add();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public int getContainerId() {
        return R.id.main_content;
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        // True before the first load, and also for a loaded cart with no entries.
        return mCartList == null || BaseTypeUtils.isListEmpty(mCartList.cartList);
    }
}

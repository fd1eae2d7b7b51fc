/*
 * Shows a paged list of goods for one of three sources, a category id, a search keyword or a store
 * id, read from the launching intent and tried in that order. Each request builds its URL from the
 * source, a sort key and order, and mCurrPage. A successful answer fills the adapter, advances the
 * page and rebuilds the sort tabs from the sortList the server returns. Scrolling to the footer
 * asks for the next page with the sort the server marked current. Tapping a tab restarts at page
 * one with that tab's key and order.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.GoodItemAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.GoodBean;
import com.obvaza.dada.parser.GoodListParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.PaginationListView;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity{
    /**
     * Intent extra keys. Each launch method sets one source extra, and init reads all three.
     */
    public static final String GC_ID = "gc_id";
    public static final String KEYWORD = "keyword";
    public static final String TITLE = "title";
    public static final String STORE_ID = "store_id";

    /**
     * Page size sent with every list URL: ten goods per request.
     */
    private static final int PAGE = 10;

    private TextView mTitleView;
    private PaginationListView mListView;
    private LinearLayout mSortGroup;
    private View mSortIndicatorView;

    private GoodItemAdapter mAdapter;
    private GoodBean mGoods;

    private String mGcId;//商品分类ID
    private String mKeyword;//商品关键字
    private String mStoreId;//商品店铺ID

    /**
     * One-based number of the page to ask for next. A tab click resets it to 1. It advances after
     * each successful answer, except an empty first page.
     */
    private int mCurrPage = 1;
    /**
     * Key and order of the last request, stored before the empty-order default is applied.
     * requestData sends these, so on first load both are null and the unsorted URL is used.
     */
    private String mKey;
    private String mOrder;
    /**
     * Sort that the latest answer marked iscur, recorded while the tabs are rebuilt. Footer loads
     * use it so that later pages keep that sort.
     */
    private String mCurrKey;
    private String mCurrOrder;
    /**
     * The list request sent last. An answer to an earlier one, such as a page of the sort left
     * behind, is dropped.
     */
    private VolleyRequest<GoodBean> mListRequest;

    /**
     * Does nothing for an empty category id. A context that is not an Activity gets
     * FLAG_ACTIVITY_NEW_TASK, which startActivity needs there.
     */
    public static void launch(Context context, String gcId, String title){
        if (!TextUtils.isEmpty(gcId)){
            Intent intent = new Intent(context, GoodsListActivity.class);
            intent.putExtra(GC_ID,gcId);
            intent.putExtra(TITLE, title);
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Ignores an empty keyword. No title extra is sent, because init shows the keyword as the
     * title.
     */
    public static void launchSearch(Context context, String keyword){
        if (!TextUtils.isEmpty(keyword)){
            Intent intent = new Intent(context, GoodsListActivity.class);
            intent.putExtra(KEYWORD,keyword);
            context.startActivity(intent);
        }
    }

    /**
     * Ignores an empty store id. Unlike launch, it adds no new-task flag.
     */
    public static void launchStore(Context context, String storeId, String title){
        if (!TextUtils.isEmpty(storeId)){
            Intent intent = new Intent(context, GoodsListActivity.class);
            intent.putExtra(STORE_ID,storeId);
            intent.putExtra(TITLE,title);
            context.startActivity(intent);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override public String getActivityName() {
        return GoodsListActivity.class.getName();
    }

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected int getContentId() {
        return R.layout.activity_goods_list;
    }

    @Override protected int getChildContentId() {
        return R.layout.activity_goods_list_content;
    }

    @Override protected void init() {
        mTitleView = getViewById(R.id.goods_list_name);
        mListView = getViewById(R.id.goods_listview);
        mSortGroup = getViewById(R.id.goods_tab);
        mSortIndicatorView = getViewById(R.id.sort_indicator);

        if (getIntent() != null){
            mGcId = getIntent().getStringExtra(GC_ID);
            mKeyword = getIntent().getStringExtra(KEYWORD);
            mStoreId = getIntent().getStringExtra(STORE_ID);
            // A keyword title wins over the TITLE extra. With neither, the layout's own text
            // stays.
            if (!TextUtils.isEmpty(mKeyword)){
                mTitleView.setText(mKeyword);
            } else if(!TextUtils.isEmpty(getIntent().getStringExtra(TITLE))){
                mTitleView.setText(getIntent().getStringExtra(TITLE));
            }
        }

        // Kept in mAdapter because tab clicks replace the adapter, and responses add to whichever
        // one is current.
        mListView.setAdapter(mAdapter = new GoodItemAdapter(this));
        mListView.setCallBack(new PaginationListView.FooterCallBack() {
            @Override public void onLoad() {
                // Next page with the server's current sort, not with mKey and mOrder.
                requestGoodsList(mCurrKey,mCurrOrder);
            }
        });

        getViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    @Override protected void requestData() {
        requestGoodsList(mKey,mOrder);
    }

    /**
     * Rebuilds the tabs from the latest answer, one equal-width cell per sortList item. It is
     * skipped when the answer has no sort list, so the old tabs stay. The current item is yellow
     * and recorded as the current sort. A sortable item shows an up arrow for order "1", a down
     * arrow otherwise, or a neutral arrow when it is not current.
     */
    private void createSortRadioGroup(){
        if (mGoods != null && !BaseTypeUtils.isListEmpty(mGoods.sortList)){
            mSortGroup.removeAllViews();
            // Stays 0 if no item is current, which leaves the indicator under the first tab.
            int currIndex = 0;
            for (int i = 0 ; i < mGoods.sortList.size() ; i++){
                final GoodBean.GoodSortItem item = mGoods.sortList.get(i);
                // Position saved on the item so a later click can move the indicator without
                // searching.
                item.index = i;

                View cell = LayoutInflater.from(this).inflate(R.layout.item_sort_radiobutton, null);
                TextView sortRb = cell.findViewById(R.id.sort_rb);
                ImageView orderView = cell.findViewById(R.id.sort_order);

                //设置宽度
                cell.setLayoutParams(new RadioGroup.LayoutParams(Utils.getScreenWidth() / mGoods.sortList.size(), ViewGroup.LayoutParams.MATCH_PARENT));

                sortRb.setText(item.name);
                sortRb.setTextColor(this.getResources().getColor(item.iscur?R.color.yellow:R.color.black));
                // The listener holds this item object, and a click may change its order in place.
                onTabClick(cell, item);

                if (item.iscur){
                    mCurrKey = item.key;
                    mCurrOrder = item.order;
                    currIndex = item.index;
                }

                if (item.is_order){
                    orderView.setVisibility(View.VISIBLE);
                    if (item.iscur) {
                        orderView.setImageResource(TextUtils.equals(item.order, "1") ? R.drawable.order_up : R.drawable.order_down);
                    } else {
                        orderView.setImageResource(R.drawable.order_normal);
                    }
                } else {
                    orderView.setVisibility(View.GONE);
                }

                mSortGroup.addView(cell);
            }
            updateIndicatorPostion(currIndex);
        }
    }

    /**
     * A click acts only on a sortable tab or on a tab other than the current one. A repeat tap on
     * the current tab that cannot be sorted is ignored. The list restarts at page one on a fresh
     * adapter, hidden until the answer arrives, with paging re-enabled and the indicator moved at
     * once.
     */
    public void onTabClick(View v, final GoodBean.GoodSortItem item){
        v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (item.is_order || !TextUtils.equals(item.key,mCurrKey)){
                    if (TextUtils.equals(item.key,mCurrKey)){
                        // Flips the order of the current sortable tab: "1" becomes "2", and any
                        // other value, empty included, becomes "1".
                        item.order = TextUtils.equals(item.order,"1")?"2":"1";
                    }
                    mCurrPage = 1;
                    mAdapter.clear();
                    mListView.setAdapter(mAdapter = new GoodItemAdapter(mContext));
                    mListView.setVisibility(View.GONE);
                    mListView.setPagingEnable(true);
                    updateIndicatorPostion(item.index);
                    requestGoodsList(item.key, item.order);
                }
            }
        });
    }

    /**
     * Centres the indicator under tab index, using the width from Utils.dipToPx(50). Example: on a
     * 1080px screen with 4 tabs each tab is 270px. If the indicator is 150px, index 2 gets 2*270 +
     * (270-150)/2 = 600. It reads mGoods, so it needs an answer to have arrived.
     */
    private void updateIndicatorPostion(int index){
        if (!BaseTypeUtils.isListEmpty(mGoods.sortList)){
            int width = Utils.getScreenWidth() / mGoods.sortList.size();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSortIndicatorView.getLayoutParams();
            lp.leftMargin = index * width + (width - Utils.dipToPx(50)) / 2;
            mSortIndicatorView.setLayoutParams(lp);
            mSortIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records key and order, then picks the URL for the first non-empty source. The sorted variant
     * is used only when key is non-empty. With no source there is no URL and no request.
     */
    private void requestGoodsList(String key, String order){
        mKey = key;
        mOrder = order;
        if (TextUtils.isEmpty(order)) {
            // This default reaches only the URL; mOrder keeps the empty value.
            order = "1";
        }

        String url = null;
        if (!TextUtils.isEmpty(mGcId)){
            if (TextUtils.isEmpty(key)) {
                url = UrlMaker.getGoodsList(mGcId, PAGE, mCurrPage);
            } else {
                url = UrlMaker.getGoodsList(mGcId, key, order, PAGE, mCurrPage);
            }
        } else if(!TextUtils.isEmpty(mKeyword)){
            if (TextUtils.isEmpty(key)) {
                url = UrlMaker.getSearchList(mKeyword, PAGE, mCurrPage);
            } else {
                url = UrlMaker.getSearchList(mKeyword, key, order, PAGE, mCurrPage);
            }
        } else if (!TextUtils.isEmpty(mStoreId)){
            if (TextUtils.isEmpty(key)) {
                url = UrlMaker.getStoreGoodsList(mStoreId, PAGE, mCurrPage);
            } else {
                url = UrlMaker.getStoreGoodsList(mStoreId, key, order, PAGE, mCurrPage);
            }
        }

        if (!TextUtils.isEmpty(url)){
            // Later pages load behind the footer, so only page one shows the loading state.
            if (mCurrPage == 1) {
                showLoadingShowContent();
            }
            // Stored before any answer can come back, so the callback can compare against it.
            mListRequest = new HttpRequest<GoodBean>()
                .setUrl(url)
                .setParser(new GoodListParser())
                .setCallback(new SimpleResponse<GoodBean>() {
                    @Override public void onNetworkResponse(VolleyRequest<GoodBean> request, GoodBean result, DataHull rawResponse, VolleyResponse.NetworkResponseState state) {
                        if (request != mListRequest) {
                            return;
                        }
                        hideLoading();
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            mGoods = result;
                            // With more pages the footer stays for the next onLoad. Otherwise
                            // paging stops until a tab click turns it back on.
                            if (mGoods.hasmore) {
                                mListView.loadOk(true);
                                mListView.showFooter();
                            } else {
                                mListView.setPagingEnable(false);
                            }
                            mListView.setVisibility(View.VISIBLE);
                            getViewById(R.id.sort_indicator_frame).setVisibility(View.VISIBLE);
                            // Tabs are rebuilt on every answer, so mCurrKey and mCurrOrder follow
                            // the server's current flag page by page.
                            createSortRadioGroup();
                            if (mCurrPage == 1) {
                                // Page one never appends to rows left from an earlier list.
                                mAdapter.clear();
                            }
                            // An empty first page shows the error content and leaves mCurrPage at
                            // 1. An empty later page still goes to addList and advances the page.
                            if (mCurrPage == 1 && BaseTypeUtils.isListEmpty(mGoods.list)) {
                                showErrorShowContent(true);
                            } else {
                                mAdapter.addList(mGoods.list);
                                mCurrPage++;
                            }
                        } else {
                            // Any failure shows the error state. mCurrPage is unchanged, so the
                            // same page is asked for next time.
                            showError(false);
                        }
                    }
                })
                .add();
        }
    }

}

/*
 * Shows one store's page: its area, name and follow state, an optional banner carousel as the list
 * header, and a list of entries from the store's page data. The store id arrives in the STORE_ID
 * extra. It is used to fetch the detail and is posted again to follow or unfollow. mShopInfo stays
 * null until the detail request succeeds, and until then the share and follow taps do nothing.
 * After that, a follow request flips is_favorited and the button label only when the server
 * reports success.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.HomeAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.HomeBean;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.bean.StoreMainBean;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.parser.StoreParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.JumpHelper;
import com.obvaza.dada.utils.SharePop;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.IndicatorView;
import com.obvaza.dada.view.LoopViewPager;
import com.obvaza.dada.view.SearchTypePopWindow;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that carries the store id from launch to init.
     */
    public static final String STORE_ID = "store_id";

    public static void launch(Context context, String storeid) {
        // A null or empty id starts nothing.
        if (!TextUtils.isEmpty(storeid)) {
            Intent intent = new Intent(context, ShopDetailActivity.class);
            intent.putExtra(STORE_ID, storeid);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private String mStoreId;
    private TextView mLocationText;
    private TextView mShopNameText;
    private ListView mListView;
    private HomeAdapter mAdapter;
    private Button mFavBtn;

    private RelativeLayout mHeadView;
    private IndicatorView mIndicatorView;
    private LoopViewPager<HomeBean.Adv> mLoopView;

    /**
     * Null until requestShopDetail succeeds. Share and follow taps check it before acting.
     */
    private StoreInfoBean mShopInfo;

    @Override
    protected int getContentId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_shop_detail_content;
    }

    @Override
    protected void requestData() {
        requestShopDetail();
    }

    @Override
    protected void init() {
        if (getIntent() != null) {
            mStoreId = getIntent().getStringExtra(STORE_ID);
        }

        mLocationText = getViewById(R.id.location);
        mShopNameText = getViewById(R.id.shop_detail_name);
        mListView = getViewById(R.id.shop_detail_listview);
        mFavBtn = getViewById(R.id.shop_detail_follow);

        getViewById(R.id.back).setOnClickListener(this);
        getViewById(R.id.nav_share).setOnClickListener(this);
        getViewById(R.id.shop_detail_follow).setOnClickListener(this);

        // Inflated with a null parent, so the root's layout attributes are dropped. Its size is
        // set explicitly below.
        mHeadView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.home_headview, null);
        mIndicatorView = mHeadView.findViewById(R.id.home_indicator);
        mLoopView = new LoopViewPager<HomeBean.Adv>(mContext) {

            @Override
            protected View fetchView(final HomeBean.Adv adv) {
                ImageView imageView = new ImageView(mContext);
                ImageDownloader.getInstance().download(imageView, adv.image);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpHelper.jump(mContext, adv.jump_type, adv.jump_value);
                    }
                });
                return imageView;
            }
        };
        mLoopView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the page the carousel lands on.
                mIndicatorView.setCurrIndex(position);
            }
        });

        // Added at index 0 so the pager draws beneath the header's other children, such as the
        // indicator.
        mHeadView.addView(mLoopView, 0);
        // ListView headers need AbsListView.LayoutParams. The height comes from
        // Utils.getLunboHeight().
        mHeadView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getLunboHeight()));
        // The header is added before setAdapter, because ListView on older platform releases
        // rejects addHeaderView after an adapter is set.
        mListView.addHeaderView(mHeadView);

        mAdapter = new HomeAdapter(mContext, HomeAdapter.TYPE_SHOP);
        mListView.setAdapter(mAdapter);
    }

    private void initShopInfo(StoreInfoBean info) {
        mLocationText.setText(info.area);
        mShopNameText.setText(info.store_name);
        // The button label mirrors is_favorited; the follow callbacks later keep the two in step.
        mFavBtn.setText(info.is_favorited ? R.string.followed : R.string.follow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.nav_share:
                if (mShopInfo != null) {
                    // The mask shows while the share popup is open and is hidden again in
                    // onDismiss. onSelect ignores the choice.
                    SharePop pop = new SharePop(mContext, mShopInfo, new SearchTypePopWindow.OnSelectSearchTypeListener() {
                        @Override
                        public void onSelect(int type) {

                        }

                        @Override
                        public void onDismiss() {
                            getViewById(R.id.mask).setVisibility(View.GONE);
                        }
                    });
                    pop.show();
                    getViewById(R.id.mask).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shop_detail_follow:
                if (mShopInfo != null) {
                    // The current flag decides the direction, so each tap toggles the follow
                    // state.
                    if (mShopInfo.is_favorited) {
                        requestDelFav();
                    } else {
                        requestAddFav();
                    }
                }
                break;
        }
    }

    private void requestShopDetail() {
        showLoading();
        new HttpRequest<HomeBean>().setUrl(UrlMaker.getShopDetail(mStoreId)).setParser(new StoreParser()).setCallback(new SimpleResponse<HomeBean>() {
            @Override
            public void onNetworkResponse(VolleyRequest<HomeBean> request, HomeBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                // Only a successful state whose result is a StoreMainBean fills the page, and
                // hideLoading is called only on this branch. Any other outcome goes to
                // showError(false).
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && result instanceof StoreMainBean) {
                    hideLoading();
                    StoreMainBean shop = (StoreMainBean) result;
                    mShopInfo = shop.shopInfo;
                    initShopInfo(shop.shopInfo);
                    // With no banners, the header is removed so the list starts with the entries.
                    // Otherwise the pager gets the banners and the indicator count matches them;
                    // for example, 3 banners set a count of 3.
                    if (BaseTypeUtils.isListEmpty(shop.advList)) {
                        mListView.removeHeaderView(mHeadView);
                    } else {
                        mLoopView.setDataForPager(shop.advList);
                        mIndicatorView.setCount(result.advList.size());
                    }
                    mAdapter.setList(shop.homeItemList);
                } else {
                    showError(false);
                }
            }
        }).add();
    }

    private void requestAddFav() {
        showLoadingDialog();
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getStoreFav())
                .addPostParam("store_id", mStoreId)
                .addPostParam("key", DataHelper.getToken())
                .setParser(new OperateParser()).setCallback(new SimpleResponse<OperateBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                dismissLoadingDialog();
                // A failed reply changes nothing and shows no message. The label flips only after
                // the server confirms.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && mShopInfo != null) {
                    mShopInfo.is_favorited = true;
                    mFavBtn.setText(R.string.followed);
                }
            }
        }).add();
    }

    private void requestDelFav() {
        showLoadingDialog();
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getStoreDelFav())
            .addPostParam("store_id", mStoreId)
            .addPostParam("key", DataHelper.getToken())
            .setParser(new OperateParser()).setCallback(new SimpleResponse<OperateBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                dismissLoadingDialog();
                // Same rule as requestAddFav: the flag and label return to unfollowed only on
                // success.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS && mShopInfo != null) {
                    mShopInfo.is_favorited = false;
                    mFavBtn.setText(R.string.follow);
                }
            }
        }).add();
    }

    @Override
    public String getActivityName() {
        return ShopDetailActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

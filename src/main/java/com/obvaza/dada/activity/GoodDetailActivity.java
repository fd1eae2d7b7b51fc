/*
 * A product detail screen: it is opened with a goods id, loads that product over HTTP and fills an
 * image carousel, name, price, freight, spec rows, a comment preview and stock state. The user can
 * then set a quantity, toggle a favorite, add to the cart, share, or jump to the store, cart,
 * comments or graphic details. requestData starts the detail fetch, and each successful response
 * replaces mDetail and calls fillView to rebuild the dynamic sections. Choosing another spec good
 * through SpecGoodAdapter replaces mGoodId and fetches again. The cart badge lives in mCartCount:
 * a server fetch replaces it and a successful add-to-cart increases it locally.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.SpecAdapter;
import com.obvaza.dada.adapter.SpecGoodAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.CartNumBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.GoodDetailBean;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.controller.RequestController;
import com.obvaza.dada.parser.CartNumParser;
import com.obvaza.dada.parser.GoodDetailParser;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.SharePop;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.GoodDetailHeader;
import com.obvaza.dada.view.IndicatorView;
import com.obvaza.dada.view.SearchTypePopWindow;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * 商品详情
 */
public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 商品id
     */
    public static final String GOODS_ID = "goods_id";

    private GoodDetailHeader mLunBoView;
    private IndicatorView mIndicatorView;
    private TextView mNameTextView;
    private TextView mFavTextView;
    private LinearLayout mSpecGoodLinear;
    private LinearLayout mSpecLinear;
    private View mGraphicDetailsView;
    private TextView mBuyCountView;
    private TextView mReduceView;
    private TextView mAddView;
    private TextView mCartCountView;

    /**
     * Starts as the intent extra and is replaced when another spec good is picked, so later detail
     * requests and the comment link follow the current selection.
     */
    private String mGoodId;
    /**
     * Stays null until the first successful detail response; click handlers check it before using
     * it, and requestGoodDetail uses it to choose which loading indicator to show.
     */
    private GoodDetailBean mDetail;

    // 购买数量
    private int mBuyCount = 1;
    // 购物车数量
    private int mCartCount = 0;

    /**
     * 商品规格选择adapter
     */
    private SpecGoodAdapter mSpecGoodAdapter;

    /**
     * 跳转到商品详情
     *
     * @param context
     * @param goodId  商品id
     */
    public static void launch(Context context, String goodId) {
        // An empty id returns without starting anything, so the screen never opens without a
        // product to load.
        if (TextUtils.isEmpty(goodId)) {
            return;
        }
        Intent intent = new Intent(context, GoodDetailActivity.class);
        intent.putExtra(GOODS_ID, goodId);
        // Starting an activity from a non-activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_good_detail;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void requestData() {
        requestGoodDetail();
    }

    @Override
    protected void init() {
        // The id is read before the adapter below is built, because SpecGoodAdapter receives it as
        // its initial selection.
        if (getIntent() != null) {
            mGoodId = getIntent().getStringExtra(GOODS_ID);
        }
        mLunBoView = getViewById(R.id.good_detail_lunbo);
        mIndicatorView = getViewById(R.id.good_detail_indicator);
        mNameTextView = getViewById(R.id.good_detail_name);
        mFavTextView = getViewById(R.id.good_detail_fav);
        mSpecLinear = getViewById(R.id.good_detail_spec_all);
        mSpecGoodLinear = getViewById(R.id.good_detail_spec_good_all);
        mGraphicDetailsView = getViewById(R.id.good_detail_graphic_details);
        mBuyCountView = getViewById(R.id.good_detail_buy_count);
        mReduceView = getViewById(R.id.good_detail_reduce);
        mAddView = getViewById(R.id.good_detail_add);
        mCartCountView = getViewById(R.id.good_detail_cart_count);
        ((TextView) getViewById(R.id.good_detail_freight, R.id.spec_name)).setText(R.string.freight2);

        mGraphicDetailsView.setOnClickListener(this);
        getViewById(R.id.back).setOnClickListener(this);
        getViewById(R.id.share).setOnClickListener(this);
        getViewById(R.id.good_detail_goto_store).setOnClickListener(this);
        getViewById(R.id.good_detail_goto_cart).setOnClickListener(this);
        getViewById(R.id.good_detail_add_cart).setOnClickListener(this);
        getViewById(R.id.good_detail_comment).setOnClickListener(this);
        mFavTextView.setOnClickListener(this);

        // The carousel height is 65/75 of the screen width; for a width of 1080 px that is
        // 1080*65/75 = 936 px. Multiplying first keeps integer division from truncating the ratio
        // to zero.
        mLunBoView.getLayoutParams().height = Utils.getScreenWidth() * 65 / 75;
        // 初始化负责轮播的ViewPager
        mLunBoView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the page the looping pager lands on.
                mIndicatorView.setCurrIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter tracks the selected spec good; its getSelectGoodId, not mGoodId, is what
        // graphic details and add-to-cart use.
        mSpecGoodAdapter = new SpecGoodAdapter(this, mGoodId);
        // The cart count is requested even when no one is signed in; setCartCount hides the badge
        // when there is no token.
        requestCartCount();
    }

    /**
     * Rebuilds every data-driven part of the screen from mDetail and can run many times, once per
     * successful detail response.
     */
    private void fillView() {
        if (mDetail == null) {
            return;
        }

        // The content container is shown only once data has arrived, so an empty layout is never
        // displayed.
        getViewById(R.id.good_detail_contain).setVisibility(View.VISIBLE);
        // 轮播图
        mLunBoView.setDataForPager(mDetail.imgList);

        // 指示器
        mIndicatorView.setCount(mDetail.imgList.size());

        // 商品名称
        mNameTextView.setText(mDetail.goodInfo.goods_name);
        // 是否收藏
        fillFav();

        // 价格
        ((TextView) getViewById(R.id.good_spec_price, R.id.spec_name)).setText(R.string.optimal_price);
        TextView price = getViewById(R.id.good_spec_price, R.id.spec_value);
        price.setTextColor(getResources().getColor(R.color.yellow));
        price.setText("\uffe5" + mDetail.goodInfo.goods_price);

        // 运费
        ((TextView) getViewById(R.id.good_detail_freight, R.id.spec_value))
                .setText("\uffe5" + mDetail.goodInfo.goods_freight);

        // Existing rows are cleared first so that a refetch after a spec change does not append
        // duplicate rows.
        mSpecLinear.removeAllViews();
        if (!BaseTypeUtils.isListEmpty(mDetail.specList)) {
            SpecAdapter adapter = new SpecAdapter(this);
            adapter.setList(mDetail.specList);
            // The adapter serves only as a view factory: each row is built with null convertView
            // and parent and added straight into the LinearLayout.
            for (int i = 0; i < adapter.getCount(); i++) {
                mSpecLinear.addView(adapter.getView(i, null, null));
            }
        }
        mSpecGoodAdapter.setList(mDetail.specGoodsList);

        // The listener is set again on every fill; picking another spec good swaps mGoodId and
        // refetches, which leads back into fillView.
        mSpecGoodAdapter.setRefreshListener(new SpecGoodAdapter.RefreshListener() {
            @Override
            public void onRefresh(String goodId) {
                mGoodId = goodId;
                requestGoodDetail();
            }
        });
        // Must run after setList above, since it inflates rows from the adapter's count.
        fillSpecGood();

        // 评论个数
        ((TextView) getViewById(R.id.good_detail_comment_count))
                .setText(String.format(getString(R.string.comment), mDetail.goodInfo.evaluation_count + ""));

        // With no comment preview in the response, the whole comment block is hidden rather than
        // left with stale text.
        if (mDetail.commentInfo == null) {
            getViewById(R.id.good_detail_comment_contain).setVisibility(View.GONE);
        } else {
            getViewById(R.id.good_detail_comment_contain).setVisibility(View.VISIBLE);
            ((TextView) getViewById(R.id.good_detail_comment_content)).setText(mDetail.commentInfo.content);
            ((TextView) getViewById(R.id.good_detail_comment_username)).setText(mDetail.commentInfo.frommembername);
            ((TextView) getViewById(R.id.good_detail_comment_date)).setText(mDetail.commentInfo.addtime);
        }

        // 不是有效的状态
        if (!mDetail.goodInfo.isValid()) {
            // An invalid product takes precedence over sold out: one that is both shows only the
            // under-shelf notice, and the add-to-cart button is hidden in either case.
            getViewById(R.id.good_detail_add_cart).setVisibility(View.GONE);
            getViewById(R.id.good_detail_undershelf).setVisibility(View.VISIBLE);
            getViewById(R.id.good_detail_sellout).setVisibility(View.GONE);
            // 商品售完
        } else if (mDetail.goodInfo.isSellOut()) {
            getViewById(R.id.good_detail_add_cart).setVisibility(View.GONE);
            getViewById(R.id.good_detail_undershelf).setVisibility(View.GONE);
            getViewById(R.id.good_detail_sellout).setVisibility(View.VISIBLE);
        } else {
            getViewById(R.id.good_detail_add_cart).setVisibility(View.VISIBLE);
            getViewById(R.id.good_detail_undershelf).setVisibility(View.GONE);
            getViewById(R.id.good_detail_sellout).setVisibility(View.GONE);
        }
        // 商品有货
        if (!mDetail.goodInfo.isSellOut() && mDetail.goodInfo.isValid()) {
            // The quantity controls become active only when the product is valid and in stock;
            // otherwise they are greyed and their listeners removed, so mBuyCount cannot change.
            mAddView.setTextColor(getResources().getColor(R.color.color_333));
            // Reduce is grey at a count of 1 because the count cannot go lower.
            mReduceView.setTextColor(mBuyCount > 1 ? getResources().getColor(R.color.color_333)
                    : getResources().getColor(R.color.line));
            mBuyCountView.setTextColor(getResources().getColor(R.color.color_333));
            mAddView.setOnClickListener(this);
            mReduceView.setOnClickListener(this);
        } else {
            mAddView.setTextColor(getResources().getColor(R.color.line));
            mReduceView.setTextColor(getResources().getColor(R.color.line));
            mBuyCountView.setTextColor(getResources().getColor(R.color.line));
            mAddView.setOnClickListener(null);
            mReduceView.setOnClickListener(null);
        }
    }

    /**
     * Uses mDetail.specGoodsList only as an emptiness check; the rows themselves come from the
     * adapter that setList filled.
     */
    private void fillSpecGood() {
        mSpecGoodLinear.removeAllViews();
        if (!BaseTypeUtils.isListEmpty(mDetail.specGoodsList)) {
            for (int i = 0; i < mSpecGoodAdapter.getCount(); i++) {
                mSpecGoodLinear.addView(mSpecGoodAdapter.getView(i, null, null));
            }
        }
    }

    /**
     * Puts the filled or outline favorite icon on top of the label, depending on isFavorited.
     */
    private void fillFav() {
        Drawable drawable = mDetail.isFavorited ? getResources().getDrawable(R.drawable.icon_faved)
                : getResources().getDrawable(R.drawable.icon_fav);
        mFavTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * The first load uses the full-screen loading state; later reloads after a spec switch or
     * login use a dialog, so the existing content stays visible.
     */
    private void requestGoodDetail() {
        if (mDetail == null) {
            showLoading();
        } else {
            showLoadingDialog();
        }
        new HttpRequest<GoodDetailBean>()
                .setUrl(UrlMaker.getGoodDetail(mGoodId))
                .setParser(new GoodDetailParser())
                .setCallback(new SimpleResponse<GoodDetailBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<GoodDetailBean> request, GoodDetailBean result,
                                                  DataHull reserve, VolleyResponse.NetworkResponseState errState) {
                        // On success both indicators are hidden, because either one may have been
                        // shown depending on whether this was the first load.
                        if (errState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            hideLoading();
                            dismissLoadingDialog();
                            mDetail = result;
                            fillView();
                        } else {
                            showError(false);
                        }
                    }

                })
                .add();
    }

    /**
     * 添加/取消收藏
     */
    private void requestFav() {
        // Before the detail loads there is no goods id or favorite state to send.
        if (mDetail == null) {
            return;
        }
        // Without a token the user is sent to log in and no request is made.
        if (TextUtils.isEmpty(DataHelper.getToken())) {
            LoginActivity.launch(this);
            return;
        }
        showLoadingDialog();
        // The endpoint follows the current state: delete when already favorited, add otherwise.
        String url = mDetail.isFavorited ? UrlMaker.getDeleteFavorites() : UrlMaker.getAddFavorites();
        new HttpRequest<OperateBean>()
                .setUrl(url)
                .addPostParam("goods_id", mDetail.goodInfo.goods_id)
                .addPostParam("key", DataHelper.getToken())
                .setParser(new OperateParser())
                .setCallback(new SimpleResponse<OperateBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result,
                                                  DataHull reserve, VolleyResponse.NetworkResponseState errState) {
                        // The dialog is dismissed on both outcomes.
                        dismissLoadingDialog();
                        if (errState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // The flag flips locally only after success, with no detail refetch,
                            // so the icon matches the server without another round trip.
                            mDetail.isFavorited = !mDetail.isFavorited;
                            fillFav();
                        } else {
                            // The flag is still unchanged at this point, so true means removal
                            // failed and false means adding failed.
                            ToastUtils.showToast(mDetail.isFavorited? R.string.delete_fav_error: R.string.add_fav_error);
                        }
                    }
                })
                .add();
    }

    /**
     * 获取购物车数量
     */
    private void requestCartCount() {
        // The token is sent even when empty; non-success responses are ignored, so the badge keeps
        // its previous state.
        new HttpRequest<CartNumBean>()
                .setUrl(UrlMaker.getCartNum())
                .addPostParam("key", DataHelper.getToken())
                .setParser(new CartNumParser())
                .setCallback(new SimpleResponse<CartNumBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<CartNumBean> request, CartNumBean result,
                                                  DataHull reserve, VolleyResponse.NetworkResponseState errState) {
                        if (errState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // The fetched number is the whole cart, so it replaces the running count.
                            mCartCount = result.num;
                            setCartCount();
                        }
                    }

                })
                .add();
    }

    /**
     * The badge is hidden when the count is zero or there is no token; for example, a count of 3
     * with an empty token stays hidden.
     */
    private void setCartCount() {
        if (mCartCount == 0 || TextUtils.isEmpty(DataHelper.getToken())) {
            mCartCountView.setVisibility(View.GONE);
            return;
        }
        mCartCountView.setVisibility(View.VISIBLE);
        mCartCountView.setText(mCartCount +"");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.good_detail_fav:
                requestFav();
                break;
            case R.id.good_detail_reduce:
                // The guard keeps mBuyCount at 1 or more; going from 2 to 1 turns reduce grey.
                if (mBuyCount > 1) {
                    mBuyCount--;
                    mBuyCountView.setText(mBuyCount +"");
                    mReduceView.setTextColor(mBuyCount > 1 ? getResources().getColor(R.color.color_333)
                            : getResources().getColor(R.color.line));
                }
                break;
            case R.id.good_detail_add:
                // There is no upper limit here; reduce is recoloured active because the count is
                // now at least 2.
                mBuyCount++;
                mBuyCountView.setText(mBuyCount +"");
                mReduceView.setTextColor(getResources().getColor(R.color.color_333));
                break;
            case R.id.good_detail_graphic_details: // 图文详情
                if (mDetail != null) {
                    // Uses the adapter's selected good rather than mGoodId to build the
                    // graphic-details page.
                    WebViewActivity.launch(this, UrlMaker.getGoodGraphicDetail(mSpecGoodAdapter.getSelectGoodId()),
                            getString(R.string.good_detail), true);
                }
                break;
            case R.id.good_detail_comment: // 查看评论
                if (mDetail != null) {
                    // evaluation_count is a string converted with stoi; the comment page opens
                    // only when it is above zero.
                    if (BaseTypeUtils.stoi(mDetail.goodInfo.evaluation_count) > 0) {
                        WebViewActivity.launch(this, UrlMaker.getGoodComment(mGoodId));
                    }
                }
                break;
            case R.id.good_detail_goto_store: // 进入店铺
                if (mDetail != null && mDetail.goodInfo != null) {
                    ShopDetailActivity.launch(this, mDetail.goodInfo.store_id);
                }
                break;
            case R.id.good_detail_goto_cart:
                MainActivity.launch(this, R.id.rb_cart);
                break;
            case R.id.good_detail_add_cart:
                // Adds the selected good with the current quantity; on success the badge is raised
                // locally, for example 2 in the cart plus 3 bought shows 5, with no refetch.
                RequestController.requestAddCart(this, mSpecGoodAdapter.getSelectGoodId(), mBuyCount, new SimpleResponse() {
                    @Override
                    public void onNetworkResponse(VolleyRequest request, BaseBean result, DataHull reserve, VolleyResponse.NetworkResponseState errState) {
                        if (errState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            mCartCount = mCartCount + mBuyCount;
                            setCartCount();
                        }
                    }
                });
                break;
            case R.id.share: {
                // Sharing needs goodInfo and images from the loaded detail.
                if (mDetail == null) {
                    break;
                }
                // The first carousel image is passed as the share picture.
                String goodsImageUrl = BaseTypeUtils.getElementFromList(mDetail.imgList,0);
                new SharePop(mContext, mDetail.goodInfo, goodsImageUrl, new SearchTypePopWindow.OnSelectSearchTypeListener() {
                    @Override
                    public void onSelect(int type) {
                    }

                    @Override
                    public void onDismiss() {
                        getViewById(R.id.mask).setVisibility(View.GONE);
                    }
                }).show();
                // The dim mask is shown after the popup opens, and the popup's onDismiss hides it
                // again.
                getViewById(R.id.mask).setVisibility(View.VISIBLE);
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After a login or registration, both the detail, which carries isFavorited, and the cart
        // count are fetched again for the signed-in user.
        if (requestCode == RequestCodeConstant.REGISTER || requestCode == RequestCodeConstant.LOGIN) {
            requestGoodDetail();
            requestCartCount();
        }
    }

    @Override
    public String getActivityName() {
        return GoodDetailActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

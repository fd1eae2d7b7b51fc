/*
 * Renders the shopping cart as one row per store, each with a store checkbox and a nested list of
 * its goods, and sends quantity and selection changes to the server. Every change is reported
 * through OnCartChangedListener, which also tells the adapter whether edit mode is on. In edit
 * mode, selection is kept locally in is_selected_when_editing. Outside it, selection is changed on
 * the server first, and the local is_selected flag is set only after a successful reply. Quantity
 * changes always go to the server, and the returned count and sum are copied back.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.CartListBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.parser.ModifyCartParser;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class CartListAdapter extends BaseArrayAdapter<CartListBean.CartBean> {

    /**
     * Required; the constructor throws if it is null because every click path below calls it.
     */
    private OnCartChangedListener mOnCartChangedListener;

    public CartListAdapter(Context context, OnCartChangedListener onCartChangedListener) {
        super(context);
        mOnCartChangedListener = onCartChangedListener;
        if (mOnCartChangedListener == null) {
            throw new NullPointerException("CartListAdapter OnCartChangedListener is null!");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The store's good rows are rebuilt from scratch on each bind, so only the store header
        // comes from the recycled view.
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_cart_list);
        final ImageView shopCheck = (ImageView) holder.getView(R.id.cart_item_group_rb);
        final TextView shopName = (TextView) holder.getView(R.id.cart_item_shop_name);
        final LinearLayout goodFrame = (LinearLayout) holder.getView(R.id.cart_item_good_linear);

        final CartListBean.CartBean cart = getItem(position);
        shopName.setText(cart.store_name);
        shopCheck.setImageResource(cart.isSelect ? R.drawable.radiobutton_select : R.drawable.radiobutton_normal);

        // Outside edit mode, the store toggle is passed to the listener with the opposite of the
        // current flag and the store id, and nothing changes here until the host acts. In edit
        // mode the change stays local: select is passed isEditing(), which is true in this branch,
        // and then totals and rows are redrawn.
        holder.getView(R.id.cart_item_group_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mOnCartChangedListener.isEditing()) {
                    mOnCartChangedListener.requestSelectCart(!cart.isSelect, cart.store_id);
                } else {
                    cart.select(mOnCartChangedListener.isEditing());
                    mOnCartChangedListener.onChange();
                    notifyDataSetChanged();
                }
            }
        });

        // Removing the previous goods first keeps a recycled row from showing another store's
        // goods above these.
        goodFrame.removeAllViews();
        if (!BaseTypeUtils.isListEmpty(cart.goodsList)) {
            for (GoodInfoBean good : cart.goodsList) {
                goodFrame.addView(getGoodView(good, cart));
            }
        }

        return holder.getConvertView();
    }

    /**
     * Inflates a fresh row for one good, with no recycling, and wires its checkbox, quantity
     * buttons and image. The store bean is captured so that selection changes can update the store
     * flag.
     */
    private View getGoodView(final GoodInfoBean good, final CartListBean.CartBean cart) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cart_good, null);
        final ImageView rb = view.findViewById(R.id.cart_item_good_rb);
        final ImageView image = view.findViewById(R.id.cart_item_good_image);
        final TextView name = view.findViewById(R.id.cart_item_good_name);
        final TextView price = view.findViewById(R.id.cart_item_good_price);
        final View add = view.findViewById(R.id.cart_item_good_add);
        final TextView count = view.findViewById(R.id.cart_item_good_count);
        final TextView reduce = view.findViewById(R.id.cart_item_good_reduce);
        final View modifyFrame = view.findViewById(R.id.cart_item_modify_frame);
        final View underShelf = view.findViewById(R.id.cart_item_under_shelf);
        final View lowStock = view.findViewById(R.id.cart_item_low_stock);
        final View sellout = view.findViewById(R.id.cart_item_sellout);

        ImageDownloader.getInstance().download(image, good.goods_image_url);
        name.setText(good.goods_name);
        price.setText(BaseTypeUtils.getTwoDecimal(good.goods_sum));
        count.setText("" + good.goods_num);

        // The checkbox reads a different flag in each mode: the local edit flag while editing, and
        // the server-backed flag otherwise.
        if (mOnCartChangedListener.isEditing()) {
            rb.setImageResource(good.is_selected_when_editing ? R.drawable.radiobutton_select : R.drawable.radiobutton_normal);
        } else {
            rb.setImageResource(good.is_selected ? R.drawable.radiobutton_select : R.drawable.radiobutton_normal);
        }

        // Exactly one status applies, checked in order: off shelf, then sold out, then low stock.
        // The quantity controls are hidden for the first two and shown otherwise, so a low-stock
        // good can still be adjusted.
        if (!good.isValid()) { // 下架
            modifyFrame.setVisibility(View.GONE);
            underShelf.setVisibility(View.VISIBLE);
            lowStock.setVisibility(View.GONE);
            sellout.setVisibility(View.GONE);
        } else if (good.isSellOut()) { // 售完
            modifyFrame.setVisibility(View.GONE);
            underShelf.setVisibility(View.GONE);
            lowStock.setVisibility(View.GONE);
            sellout.setVisibility(View.VISIBLE);
        } else if (!good.isStockEnough()) { // 库存不足
            modifyFrame.setVisibility(View.VISIBLE);
            underShelf.setVisibility(View.GONE);
            lowStock.setVisibility(View.VISIBLE);
            sellout.setVisibility(View.GONE);
        } else {
            modifyFrame.setVisibility(View.VISIBLE);
            underShelf.setVisibility(View.GONE);
            lowStock.setVisibility(View.GONE);
            sellout.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCartChangedListener.isEditing()) {
                    good.is_selected_when_editing = !good.is_selected_when_editing;
                    cart.updateIsSelect(true);
                    mOnCartChangedListener.onChange();
                    notifyDataSetChanged();
                } else {
                    // Outside edit mode, only a good that is on sale, not sold out and in stock
                    // can be toggled; other goods ignore the tap.
                    if (good.isValid() && !good.isSellOut() && good.isStockEnough()) {
                        requestSelectCart(good, cart, !good.is_selected);
                    }
                }
            }
        });

        // The minus sign is dimmed at a count of 1, matching the reduce handler, which sends no
        // decrement below 1 while stock suffices.
        reduce.setTextColor(good.goods_num == 1 ? mContext.getResources().getColor(R.color.line)
                : mContext.getResources().getColor(R.color.color_333));

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestModifyCart(good, true);
            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When stock is short, reduce sets the quantity to goods_storage instead of
                // subtracting one; for example, 5 in the cart with 3 in stock requests 3. With
                // enough stock, a count of 2 requests 1 and a count of 1 sends nothing.
                if (good.isStockEnough()) {
                    if (good.goods_num > 1) {
                        requestModifyCart(good, false);
                    }
                } else {
                    requestModifyCart(good, good.goods_storage);
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.launch(mContext, good.goods_id);
            }
        });

        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Turns a plus or minus step into an absolute quantity, so goods_num 4 becomes 5 or 3, because
     * the server call takes the new total.
     */
    private void requestModifyCart(GoodInfoBean good, boolean isPlus) {
        requestModifyCart(good, isPlus ? good.goods_num + 1 : good.goods_num - 1);
    }

    /**
     * Posts the token, cart_id and new quantity. On success the good takes its count and sum from
     * the parsed reply rather than from goodNum, so the list shows whatever the server settled on.
     * On failure a toast is shown and the good is unchanged.
     */
    private void requestModifyCart(final GoodInfoBean good, final int goodNum) {
        ((BaseActivity) mContext).showLoadingDialog();
        new HttpRequest<GoodInfoBean>()
                .setUrl(UrlMaker.getModifyCart())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("cart_id", good.cart_id)
                .addPostParam("quantity", "" + goodNum)
                .setParser(new ModifyCartParser())
                .setCallback(new SimpleResponse<GoodInfoBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<GoodInfoBean> request, GoodInfoBean result,
                                          DataHull hull, VolleyResponse.NetworkResponseState state) {
                ((BaseActivity) mContext).dismissLoadingDialog();
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    good.goods_sum = result.goods_sum;
                    good.goods_num = result.goods_num;
                    notifyDataSetChanged();
                    mOnCartChangedListener.onChange();
                } else {
                    ToastUtils.showToast(hull, R.string.modify_cart_fail);
                }
            }
        }).add();
    }

    /**
     * Sets one good's selected state on the server, sending its cart_id as cart_ids and
     * is_selected as "1" or "0". Local state changes only on success, where the store bean gets
     * updateIsSelect(false), the non-edit counterpart of the call made in edit mode.
     */
    public void requestSelectCart(final GoodInfoBean good, final CartListBean.CartBean cart, final boolean isSelect) {
        ((BaseActivity) mContext).showLoadingDialog();
        new HttpRequest<OperateBean>()
                .setUrl(UrlMaker.getCartEditSelected())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("cart_ids", good.cart_id)
                .addPostParam("is_selected", isSelect ? "1" : "0")
                .setParser(new OperateParser())
                .setCallback(new SimpleResponse<OperateBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result,
                                          DataHull hull, VolleyResponse.NetworkResponseState state) {
                ((BaseActivity) mContext).dismissLoadingDialog();
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    good.is_selected = isSelect;
                    cart.updateIsSelect(false);
                    mOnCartChangedListener.onChange();
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(hull, R.string.modify_cart_fail);
                }
            }
        }).add();
    }

    /**
     * Implemented by the cart host: onChange follows any local or server change, isEditing picks
     * the mode, and requestSelectCart handles selecting a whole store.
     */
    public interface OnCartChangedListener {

        void onChange();

        boolean isEditing();

        void requestSelectCart(boolean isSelect, String storeId);
    }
}

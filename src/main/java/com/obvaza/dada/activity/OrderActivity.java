/*
 * Checkout screen. requestBuyStep1 loads an order preview with the address, groups of goods and
 * prices. The user picks WeChat or Alipay and an address, and requestBuyStep2 submits the order
 * for a pay_sn, which goes to the chosen payment controller. Every resume after the first reloads
 * the preview. Picking an address sets mIsFirstResume so the resume that follows skips one reload,
 * because onActivityResult runs before onResume; the chosen address therefore stays on screen.
 * mStepOneBean and mAddressId, filled from responses and the address picker, decide whether
 * settling can go ahead.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.alipay.AliPayController;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.PayBean;
import com.obvaza.dada.bean.StepOneBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.PayParser;
import com.obvaza.dada.parser.StepOneParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;
import com.obvaza.dada.wxpay.WXPayController;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two payment choices; onClick swaps them and requestBuyStep2 maps them to a pay_code. The
	 * default is WX_PAY.
	 */
	private enum PayType {
		WX_PAY, ALI_PAY
	}

	private PayType mPayType = PayType.WX_PAY;
	private TextView mAddressNameView, mAddressPhoneView, mAddressAreaView, mAddressDetailView;
	private ImageView mWxPayView, mAliPayView;
	private View mContainView;
	private LinearLayout mGoodsFrame;
	private String mAddressId;
	private StepOneBean mStepOneBean;
	private EditText mRemarkView;

	/**
	 * True until the first onResume, so that resume does not reload the preview. onActivityResult
	 * sets it again to skip the next reload.
	 */
	private boolean mIsFirstResume = true;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, OrderActivity.class));
	}

	@Override protected int getContentId()
	{
		return R.layout.activity_order;
	}

	@Override protected int getChildContentId()
	{
		return R.layout.activity_order_content;
	}

	@Override
	protected void requestData() {
		requestBuyStep1();
	}

	@Override
	protected void init() {
		mContainView = getViewById(R.id.order_frame);
		mWxPayView = getViewById(R.id.weixin_pay_rb);
		mAliPayView = getViewById(R.id.ali_pay_rb);
		mAddressNameView = getViewById(R.id.order_address_username);
		mAddressPhoneView = getViewById(R.id.order_address_phone);
		mAddressAreaView = getViewById(R.id.order_address_area);
		mAddressDetailView = getViewById(R.id.order_address_detail);
		mGoodsFrame = getViewById(R.id.order_goods_contain);
		mRemarkView = getViewById(R.id.order_remarks_edit);

		mWxPayView.setOnClickListener(this);
		mAliPayView.setOnClickListener(this);
		getViewById(R.id.order_address_frame).setOnClickListener(this);
		getViewById(R.id.order_address_empty_frame).setOnClickListener(this);
		getViewById(R.id.order_settle).setOnClickListener(this);
		getViewById(R.id.back).setOnClickListener(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		if (!mIsFirstResume) {
			requestBuyStep1();
		}
		mIsFirstResume = false;
	}

	/**
	 * The goods frame is emptied before the rebuild, so reloads on resume never stack duplicate
	 * cards. Cards are numbered from 1, and prices are shown as "￥" followed by the server value.
	 */
	private void fillViews(StepOneBean bean) {
		mContainView.setVisibility(View.VISIBLE);
		fillAddress(bean.address);

		mGoodsFrame.removeAllViews();
		for (int i = 0; i < bean.list.size(); i++) {
			StepOneBean.OrderGoodBean goodsBean = bean.list.get(i);
			View good = createGoodCard(goodsBean, i + 1);
			mGoodsFrame.addView(good, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		((TextView) findViewById(R.id.order_total_price)).setText("￥" + bean.goods_price_sum);
		((TextView) findViewById(R.id.order_total_freight)).setText("￥" + bean.freight);
		((TextView) findViewById(R.id.order_real_total_price)).setText(String.format(getString(R.string.real_total_price), bean.price_sum));
	}

	private void fillAddress(AddressBean addressBean) {
		// An address counts as present only when address_id is non-empty. Otherwise the empty
		// frame is shown and mAddressId is cleared, so settling asks for an address.
		if (addressBean != null && !TextUtils.isEmpty(addressBean.address_id)) {
			mAddressId = addressBean.address_id;
			getViewById(R.id.order_address_frame).setVisibility(View.VISIBLE);
			getViewById(R.id.order_address_empty_frame).setVisibility(View.GONE);
			mAddressNameView.setText(addressBean.true_name);
			mAddressPhoneView.setText(addressBean.getPhone());
			mAddressAreaView.setText(addressBean.area_info);
			mAddressDetailView.setText(addressBean.address);
		} else {
			mAddressId = null;
			getViewById(R.id.order_address_frame).setVisibility(View.GONE);
			getViewById(R.id.order_address_empty_frame).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The count label is set only for a non-empty list. For example, a group with 2 items gets "2"
	 * in order_goods_count, and an empty group keeps the layout's own text.
	 */
	private View createGoodCard(StepOneBean.OrderGoodBean orderGoodBean, int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_order_good, null);
		((TextView) view.findViewById(R.id.order_good_item_index)).setText(String.format(getString(R.string.order_index), index + ""));
		if (!BaseTypeUtils.isListEmpty(orderGoodBean.list)) {
			((TextView) view.findViewById(R.id.order_good_item_count)).setText(String.format(getString(R.string.order_goods_count), orderGoodBean.list.size() + ""));
		}

		LinearLayout contain = view.findViewById(R.id.order_good_detail_contain);
		for (GoodInfoBean good : orderGoodBean.list) {
			View itemView = createGoodItem(good);
			contain.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		return view;
	}

	/**
	 * One line per good. For example, goods_num 3 and goods_total 12.5 show as "x3" and "￥12.5".
	 */
	private View createGoodItem(GoodInfoBean goodInfoBean) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_order_good_detail, null);
		((TextView) view.findViewById(R.id.order_good_detail_name)).setText(goodInfoBean.goods_name);
		((TextView) view.findViewById(R.id.order_good_detail_count)).setText("x" + goodInfoBean.goods_num);
		((TextView) view.findViewById(R.id.order_good_detail_price)).setText("￥" + goodInfoBean.goods_total);

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.weixin_pay_rb:
				// The two image views act as a radio pair. A click changes state only when the
				// choice really changes, and it swaps the selected and normal drawables.
				if (mPayType == PayType.ALI_PAY) {
					mPayType = PayType.WX_PAY;
					mWxPayView.setImageResource(R.drawable.radiobutton_select);
					mAliPayView.setImageResource(R.drawable.radiobutton_normal);
				}
				break;
			case R.id.ali_pay_rb:
				if (mPayType == PayType.WX_PAY) {
					mPayType = PayType.ALI_PAY;
					mWxPayView.setImageResource(R.drawable.radiobutton_normal);
					mAliPayView.setImageResource(R.drawable.radiobutton_select);
				}
				break;
			case R.id.order_address_frame:
				AddressActivity.launch(this, RequestCodeConstant.REQUEST_SELECT_ADDRESS);
				break;
			case R.id.order_address_empty_frame:
				AddressActivity.launch(this, RequestCodeConstant.REQUEST_SELECT_ADDRESS);
				break;
			case R.id.order_settle:
				// Settle is ignored until a preview has loaded. Without an address id, it shows a
				// toast and returns before step 2 is sent.
				if (mStepOneBean != null) {
					if (TextUtils.isEmpty(mAddressId)) {
						ToastUtils.showToast(R.string.order_address_empty);
						return;
					}
					requestBuyStep2();
				}
				break;
		}
	}

	/**
	 * Sends the token as "key". Success hides loading, stores the bean and rebuilds the views.
	 * Failure shows the error view and toasts the server's errorMsg.
	 */
	private void requestBuyStep1() {
		showLoading();
		new HttpRequest<StepOneBean>()
				.setUrl(UrlMaker.getBuyStep1())
				.addPostParam("key", DataHelper.getToken())
				.setParser(new StepOneParser())
				.setCallback(new SimpleResponse<StepOneBean>() {

					@Override
					public void onNetworkResponse(VolleyRequest<StepOneBean> request, StepOneBean result, DataHull rawData,
							VolleyResponse.NetworkResponseState state) {
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							hideLoading();
							mStepOneBean = result;
							fillViews(result);
						} else {
							showError(false);
							ToastUtils.showToast(rawData.errorMsg);
						}
					}
				}).add();
	}

	/**
	 * pay_code is "wxpay" or "alipay", following mPayType, and the remark text goes as
	 * order_message. The dialog is dismissed before either outcome. Alipay also gets price_sum
	 * from step one. The activity finishes right after payment starts, without waiting for the
	 * payment result.
	 */
	private void requestBuyStep2() {
		showLoadingDialog();
		new HttpRequest<PayBean>()
				.setUrl(UrlMaker.getBuyStep2())
				.addPostParam("key", DataHelper.getToken())
				.addPostParam("address_id", mAddressId)
				.addPostParam("pay_code", mPayType == PayType.WX_PAY ? "wxpay" : "alipay")
				.addPostParam("order_message", mRemarkView.getText().toString())
				.setParser(new PayParser())
				.setCallback(new SimpleResponse<PayBean>() {

					@Override
					public void onNetworkResponse(VolleyRequest<PayBean> request, PayBean result, DataHull rawData,
							VolleyResponse.NetworkResponseState state) {
						dismissLoadingDialog();
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							LogInfo.log("zhuqiao", "pay_sn:" + result.pay_sn);
							if (mPayType == PayType.ALI_PAY) {
								new AliPayController().pay(OrderActivity.this, mStepOneBean.price_sum, result.pay_sn);
							} else {
								WXPayController.getInstance().pay(mContext, result.pay_sn);
							}
							finish();
						} else {
							ToastUtils.showToast(rawData.errorMsg);
						}
					}
				}).add();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with an AddressBean under ADDRESS_KEY is taken. fillAddress then replaces
		// mAddressId, and the flag keeps the coming resume from reloading the server's address
		// over it.
		if (requestCode == RequestCodeConstant.REQUEST_SELECT_ADDRESS && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getSerializableExtra(AddressActivity.ADDRESS_KEY) instanceof AddressBean) {
				mIsFirstResume = true;
				fillAddress((AddressBean) data.getSerializableExtra(AddressActivity.ADDRESS_KEY));
			}
		}
	}

	@Override
	public String getActivityName() {
		return OrderActivity.class.getName();
	}

	@Override public Activity getActivity()
	{
		return this;
	}
}

/*
 * Hosts the app's four bottom tabs and holds back all tab content until a location and a market
 * have been loaded. requestData starts a LocationHelper. When it reports a latitude, requestMarket
 * fetches the market, stores its id and name on DadaApplication, and checks the tab named in the
 * launching intent, which defaults to home. Checking a radio button fires onCheckedChanged, which
 * resets the top bar and shows a fragment. The cart and mine tabs send users without a token to
 * LoginActivity first, and onActivityResult then either shows that fragment or restores the tab in
 * mCurrTabToLogin.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.MarketBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.fragment.CartFragment;
import com.obvaza.dada.fragment.CategoryFragment;
import com.obvaza.dada.fragment.HomeFragment;
import com.obvaza.dada.fragment.MineFragment;
import com.obvaza.dada.parser.MarketParsr;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.LocationHelper;
import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Intent extra key whose value is the view id of the RadioButton to check; changeTab reads it.
	 */
	public final static String TAB_ID = "tab";

	private HomeFragment mHomeFragment = new HomeFragment();
	private CategoryFragment mCategoryFragment = new CategoryFragment();
	private MineFragment mMineFragment = new MineFragment();
	private CartFragment mCartFragment = new CartFragment();

	private TextView mLocationView, mCartEditView;
	private View mSearchView, mSettingView;
	/** 是否需要切换到我的tab */
	private boolean mChangeToMineTabAfterLogin;
	/** 是否需要切换到购物车tab */
	private boolean mChangeToCartTabAfterLogin;

	/**
	 * Id of the last tab whose fragment was actually shown. onActivityResult re-checks it when
	 * login is cancelled. It stays 0 until home, category or a logged-in tab is shown, and the
	 * instanceof check there then skips it.
	 */
	private int mCurrTabToLogin;

	private LocationHelper mLocationHelper;

	/**
	 * A null context does nothing. A non-Activity context has no task to join, so the start needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void launch(Context context, int tabId) {
		if (context == null)
			return;
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(TAB_ID, tabId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override protected int getContentId()
	{
		return R.layout.activity_main;
	}

	@Override protected int getChildContentId()
	{
		return 0;
	}

	/**
	 * Any previous helper is stopped first, so repeated calls never leave two location helpers
	 * running. An empty latitude after the fetch counts as a failure and shows the error view
	 * instead of asking for a market.
	 */
	@Override protected void requestData()
	{
		if (mLocationHelper != null) {
			mLocationHelper.stop();
		}
		showLoading();
		mLocationHelper = new LocationHelper();
		mLocationHelper.init(new LocationHelper.FetchLocationListener() {
					@Override public void onFetchLocation() {
						if (TextUtils.isEmpty(DataHelper.getLatitude())) {
							showError(false);
						} else {
							requestMarket();
						}
					}
				}
		);
	}

	@Override protected void init()
	{
		LogInfo.log("zhuqiao","width:"+ Utils.getScreenWidth() + ";height:" + Utils.getScreenHeight());
		mLocationView = getViewById(R.id.location);
		RadioGroup group = findViewById(R.id.main_rg);
		group.setOnCheckedChangeListener(this);
		mSearchView = getViewById(R.id.search);
		mCartEditView = getViewById(R.id.nav_edit);
		mSettingView = getViewById(R.id.nav_setting);
		mSearchView.setOnClickListener(this);
		mCartEditView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A non-empty mMarkId means the market is loaded. Before that, the tab from the intent is
		// applied by requestMarket instead. A default of View.NO_ID leaves the current tab when the intent
		// has no tab extra.
		if(!TextUtils.isEmpty(DadaApplication.getInstance().mMarkId)) {
			changeTab(intent, View.NO_ID);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(!TextUtils.isEmpty(DadaApplication.getInstance().mMarkId)) {
			// Tab data is refreshed on return only once the market is known and the visible
			// fragment reports mIsPrepared. The cart reloads its list; mine gets onShow.
			if (((RadioButton) getViewById(R.id.rb_cart)).isChecked() && mCartFragment.mIsPrepared) {
				mCartFragment.requestCartList();
			} else if (((RadioButton) getViewById(R.id.rb_mine)).isChecked() && mMineFragment.mIsPrepared) {
				mMineFragment.onShow();
			}
		}
	}

	/**
	 * The loading view stays up until this succeeds. The first tab is checked only here, through
	 * changeTab with rb_home as the fallback, so no fragment is shown before a market id exists.
	 * Failure shows the error view.
	 */
	public void requestMarket() {
		new HttpRequest<MarketBean>()
				.setUrl(UrlMaker.getMarket())
				.setParser(new MarketParsr())
				.setCallback(new SimpleResponse<MarketBean>() {

					@Override
					public void onNetworkResponse(VolleyRequest<MarketBean> request, MarketBean result,
							DataHull rawData, VolleyResponse.NetworkResponseState state) {
						if(state==VolleyResponse.NetworkResponseState.SUCCESS) {
							hideLoading();
							mMarket = result;
							DadaApplication.getInstance().mMarkId= result.market_id;
							DadaApplication.getInstance().mMarkName= result.market_name;

							mLocationView.setText(result.market_name);
							changeTab(getIntent(), R.id.rb_home);
						} else {
							showError(false);
						}
					}
				}).add();
	}
	/**
	 * Kept so that onCheckedChanged can put the market name back in the title after the cart tab
	 * has replaced it.
	 */
	private MarketBean mMarket;

	/**
	 * Checking the button fires onCheckedChanged, which does the actual switch. An id of View.NO_ID, or
	 * one that is not a RadioButton, changes nothing.
	 */
	private void changeTab(Intent intent, int def) {
		int id = def;
		if (intent != null) {
			id = intent.getIntExtra(TAB_ID, def);
		}
		if (id != View.NO_ID) {
			View view = findViewById(id);
			if (view instanceof RadioButton) {
				((RadioButton) view).setChecked(true);
			}
		}
	}

	public void changeToHomeTab() {
		((RadioButton)(findViewById(R.id.rb_home))).setChecked(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search:
				SearchActivity.launch(this);
				break;
			case R.id.nav_edit:
				// The edit toggle does nothing on an empty cart. Its label flips between edit and
				// complete by comparing the current text, and every tab change resets it to edit.
				if (!mCartFragment.isEmpty()) {
					mCartFragment.edit();
					if (TextUtils.equals(mCartEditView.getText().toString(), getString(R.string.edit))) {
						mCartEditView.setText(R.string.complete);
					} else {
						mCartEditView.setText(R.string.edit);
					}
				}
				break;
			case R.id.nav_setting:
				SettingActivity.launch(this);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Each tab change first resets the top bar: market name as title, search shown, cart edit
		// and setting hidden. Each case then overrides what it needs.
		if(mMarket!=null) {
			mLocationView.setText(mMarket.market_name);
		}
		mSearchView.setVisibility(View.VISIBLE);
		mCartEditView.setVisibility(View.GONE);
		mSettingView.setVisibility(View.GONE);
		mCartEditView.setText(R.string.edit);
		switch (id) {
			case R.id.rb_home:
				mCurrTabToLogin = id;
				showFragmentIfNeeded(mHomeFragment);
				break;
			case R.id.rb_category:
				mCurrTabToLogin = id;
				showFragmentIfNeeded(mCategoryFragment);
				break;
			case R.id.rb_cart:
				mLocationView.setText(R.string.cart);
				mSearchView.setVisibility(View.GONE);
				mCartEditView.setVisibility(View.VISIBLE);
				// Without a token, the cart header is already switched while LoginActivity opens.
				// The flag tells onActivityResult which fragment to show after a successful login.
				// mCurrTabToLogin is not updated here, so a cancelled login returns to the earlier
				// tab.
				if (TextUtils.isEmpty(DataHelper.getToken())) {
					mChangeToCartTabAfterLogin = true;
					LoginActivity.launch(MainActivity.this);
				} else {
					mCurrTabToLogin = id;
					showFragmentIfNeeded(mCartFragment);
				}

				break;
			case R.id.rb_mine:
				mSearchView.setVisibility(View.GONE);
				mSettingView.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(DataHelper.getToken())) {
					mChangeToMineTabAfterLogin = true;
					LoginActivity.launch(MainActivity.this);
				} else {
					mCurrTabToLogin = id;
					showFragmentIfNeeded(mMineFragment);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success, the pending fragment is shown. On any other result, re-checking
		// mCurrTabToLogin fires onCheckedChanged again and restores that tab. Both flags are
		// cleared either way. Other request codes are passed on to mMineFragment.
		if (requestCode == RequestCodeConstant.LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				if (mChangeToMineTabAfterLogin) {
					showFragmentIfNeeded(mMineFragment);
				} else if (mChangeToCartTabAfterLogin) {
					showFragmentIfNeeded(mCartFragment);
				}
			} else {
				View view = getViewById(mCurrTabToLogin);
				if (view instanceof RadioButton) {
					((RadioButton) getViewById(mCurrTabToLogin)).setChecked(true);
				}
			}
			mChangeToMineTabAfterLogin = false;
			mChangeToCartTabAfterLogin = false;
		} else {
			mMineFragment._onActivityResult(requestCode, resultCode, data);
		}
	}

	private long mLastBackTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: a press at t=0 records the time, shows a toast and consumes the key. A press at
		// t=800ms goes to super and leaves. A press at t=1500ms counts as a new first press.
		// Repeated key events skip this check.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (System.currentTimeMillis() - mLastBackTime < 1000) {
				return super.onKeyDown(keyCode, event);
			} else {
				mLastBackTime = System.currentTimeMillis();
				ToastUtils.showToast(R.string.exit_detain);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the application's mShouldClearToken is set, the stored token is blanked on destroy.
		// The location helper is stopped and any toast is cancelled.
		if (DadaApplication.getInstance().mShouldClearToken) {
			DataHelper.setToken("");
		}
		if (mLocationHelper != null) {
			mLocationHelper.stop();
		}
		ToastUtils.cancel();
	}

	@Override
	public String getActivityName() {
		return MainActivity.class.getSimpleName();
	}

	@Override public Activity getActivity()
	{
		return this;
	}

	@Override public String[] getAllFragmentTags()
	{
		return new String[]{HomeFragment.TAG, CategoryFragment.TAG, MineFragment.TAG, CartFragment.TAG};
	}
}

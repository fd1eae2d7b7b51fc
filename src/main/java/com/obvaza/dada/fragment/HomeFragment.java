/*
 * Builds the home screen: a pull-to-refresh list whose header holds a looping advertisement pager
 * with a page indicator, followed by rows from HomeAdapter. One request to the index URL fills
 * everything: advList feeds the pager and the indicator count, homeItemList feeds the adapter. The
 * first load goes through requestData with full-page loading and error handling. Pull-to-refresh
 * reuses the same request but keeps the current content, only ends the refresh animation, and
 * shows no error on failure.
 */
package com.obvaza.dada.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.HomeAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.HomeBean;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.parser.HomeParser;
import com.obvaza.dada.utils.JumpHelper;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.IndicatorView;
import com.obvaza.dada.view.LoopViewPager;
import com.obvaza.dada.view.PullToRefreshListView;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class HomeFragment extends BaseFragment {

	public static final String TAG = "home";
	private PullToRefreshListView mListView;
	private HomeAdapter mAdapter;
	private RelativeLayout mHeadView;
	private IndicatorView mIndicatorView;
	/**
	 * Pager over HomeBean.Adv items; each page's view is produced by fetchView below.
	 */
	private LoopViewPager<HomeBean.Adv> mLoopView;

	@Override
	protected int getContentId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void init() {
		mListView = getViewById(R.id.home_listview);

		mHeadView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.home_headview, null);

		mIndicatorView = mHeadView
				.findViewById(R.id.home_indicator);

		mLoopView = new LoopViewPager<HomeBean.Adv>(mContext) {

			@Override
			protected View fetchView(final HomeBean.Adv data) {
				ImageView view = new ImageView(mContext);
				ImageDownloader.getInstance().download(view, data.image);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JumpHelper.jump(mContext, data.jump_type,
								data.jump_value);
					}
				});
				return view;
			}
		};

		mLoopView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with the pager using the position reported by the
				// loop listener.
				mIndicatorView.setCurrIndex(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Inserted at index 0 so the pager is the first child and is drawn beneath the header's
		// other children, including the indicator from home_headview.
		mHeadView.addView(mLoopView, 0);
		// AbsListView.LayoutParams because the header is placed in a list; its height comes from
		// Utils.getLunboHeight.
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.getLunboHeight()));

		mListView.addHeaderView(mHeadView);

		mListView.setAdapter(mAdapter = new HomeAdapter(mContext, HomeAdapter.TYPE_HOME));

		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefreshDone() {
			}

			@Override
			public void onRefreshComplete() {
			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh takes the refresh path, which skips the page loading and
				// clearing.
				requestHome(true);
			}

			@Override
			public void onLoad() {
			}

			@Override
			public void onPulling() {
			}
		});

	}

	@Override
	protected void requestData() {
		requestHome(false);
	}

	private void requestHome(final boolean isPullRefresh) {
		// Only the first load clears rows and shows page loading; a refresh keeps existing rows
		// visible until new data arrives.
		if (!isPullRefresh) {
			showLoading();
			mAdapter.clear();
		}
		new HttpRequest<HomeBean>().setUrl(UrlMaker.getIndex())
				.setParser(new HomeParser())
				.setCallback(new SimpleResponse<HomeBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<HomeBean> request, HomeBean result,
							DataHull dh, VolleyResponse.NetworkResponseState state) {
						if (isPullRefresh) {
							// The refresh indicator is ended first, whatever the outcome.
							mListView.onRefreshComplete(true);
						}
						// No empty-list check here: the pager, the indicator count and the list
						// all take the parsed lists as they are.
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							HomeFragment.this.finish();
							mLoopView.setDataForPager(result.advList);

							mIndicatorView.setCount(result.advList.size());

							mAdapter.setList(result.homeItemList);
						} else if(!isPullRefresh){
							showError(false);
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
}

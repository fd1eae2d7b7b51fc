/*
 * Shows a two-level browser: a list of categories beside a grid of entries for the selected
 * category, where tapping a grid cell opens GoodsListActivity with that cell's gc_id and gc_name.
 * requestData loads the category list and then, on success, loads the grid for the first entry. A
 * row click loads the grid for that row. The grid sits in its own LoadingLayout, so its loading
 * and error states are separate from the fragment-wide ones from BaseFragment. mGcId is shared by
 * the grid request, its response guard and the grid's retry listener.
 */
package com.obvaza.dada.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.adapter.CategoryAdapter;
import com.obvaza.dada.adapter.CategoryGoodAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.CategoryBean;
import com.obvaza.dada.bean.CategroyGoodBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.parser.CategoryParser;
import com.obvaza.dada.parser.CategroyGoodParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.LoadingLayout;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class CategoryFragment extends BaseFragment {

	public static final String TAG = "category";
	private ListView mListView;
	private CategoryAdapter mAdapter;
	private CategoryGoodAdapter mGoodAdapter;
	private GridView mGridView;
	/**
	 * Page wrapping the grid; its loading, finish and error calls affect only the grid area.
	 */
	private LoadingLayout mGridLoading;
	/**
	 * Id of the category whose grid was last requested; each grid response is checked against it,
	 * and the grid retry reuses it.
	 */
	private String mGcId;

	@Override
	protected int getContentId() {
		return R.layout.fragment_category;
	}

	@Override
	protected void init() {
		mListView = getViewById(R.id.category_listview);
		mListView.setAdapter(mAdapter = new CategoryAdapter(mContext));

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CategoryBean.CategoryItem item = mAdapter
								.getItem(position);
						if (item != null) {
							// Marks the clicked row as current, then replaces the grid with that
							// category's entries.
							mAdapter.setCurrSelectIndex(position);
							requestCategroyGoods(item.gc_id);
						}
					}
				});

		// The grid layout is inflated as the content of a LoadingLayout page, which is added
		// filling the container so the grid can show its own loading and error views.
		mGridLoading = LoadingLayout.createPage(mContext,
				R.layout.gridview_category);
		((RelativeLayout) getViewById(R.id.category_grid_contain))
				.addView(mGridLoading,
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));

		// Looked up through mGridLoading because the grid lives inside that page's content.
		mGridView = mGridLoading.findViewById(R.id.category_grid);
		mGridView.setAdapter(mGoodAdapter = new CategoryGoodAdapter(mContext));
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CategroyGoodBean.CategroyGoodItem item = mGoodAdapter
								.getItem(position);
						if (item != null) {
							GoodsListActivity.launch(mContext, item.gc_id,
									item.gc_name);
						}
					}
				});

		mGridLoading.setOnRefreshListener(new LoadingLayout.RefreshDataListener() {

			@Override
			public void onRefresh() {
				// Retry repeats the request for the category whose grid last failed.
				requestCategroyGoods(mGcId);
			}
		});
	}

	@Override
	protected void requestData() {
		requestCategroy();
	}

	public void requestCategroy() {
		// The page shows loading and old rows are cleared before the request, so stale categories
		// never stay visible during a reload.
		showLoading();
		mAdapter.clear();
		new HttpRequest<CategoryBean>()
				.setUrl(UrlMaker.getCategory())
				.setParser(new CategoryParser())
				.setCallback(new SimpleResponse<CategoryBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<CategoryBean> request,
							CategoryBean result, DataHull dh,
							VolleyResponse.NetworkResponseState state) {
						// Success alone is not enough: a SUCCESS state with an empty list falls
						// through to the error branch.
						if (state == VolleyResponse.NetworkResponseState.SUCCESS
								&& !BaseTypeUtils.isListEmpty(result.list)) {
							CategoryFragment.this.finish();
							mAdapter.setList(result.list);
							// The first category's grid is loaded automatically; the null check
							// covers a list with no first element.
							CategoryBean.CategoryItem item = BaseTypeUtils
									.getElementFromList(result.list, 0);
							if (item != null) {
								requestCategroyGoods(item.gc_id);
							}
						} else {
							// The flag is true when a result arrived with an empty list and false
							// otherwise, e.g. an empty parsed list gives showError(true), a failed
							// request with no result gives showError(false).
							showError(result != null
									&& BaseTypeUtils.isListEmpty(result.list));
						}
					}
				}).add();
	}

	private void requestCategroyGoods(String id) {
		// Set before the request so late answers can be told apart: click A, then B; if A's answer
		// arrives after B was requested, "A" no longer equals mGcId "B" and it is dropped.
		mGcId = id;
		mGridLoading.loading();
		mGoodAdapter.clear();
		new HttpRequest<CategroyGoodBean>()
				.setUrl(UrlMaker.getCategoryGoods(id))
				.setParser(new CategroyGoodParser())
				.setCallback(new SimpleResponse<CategroyGoodBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<CategroyGoodBean> request,
							CategroyGoodBean result, DataHull dh,
							VolleyResponse.NetworkResponseState state) {
						// An answer for a category that is no longer the chosen one is dropped.
						if (!TextUtils.equals(id, mGcId)) {
							return;
						}
						// Branches are tried in order: data present, then no network, then a
						// result with an empty list, and anything else is shown as a data error.
						if (state == VolleyResponse.NetworkResponseState.SUCCESS
								&& !BaseTypeUtils.isListEmpty(result.list)) {
							mGridLoading.finish();
							mGoodAdapter.setList(result.list);
						}else if(!Utils.isNetworkAvailable()){
							mGridLoading.error(LoadingLayout.ErrorType.NO_NET);
						}else if (result != null && BaseTypeUtils.isListEmpty(result.list)){
							mGridLoading.error(LoadingLayout.ErrorType.NO_DATA);
						}else{
							mGridLoading.error(LoadingLayout.ErrorType.DATA_ERROR);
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

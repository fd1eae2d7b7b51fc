/*
 * Shows the stores that match a search keyword in a list that loads ten stores per page, with a
 * footer that fetches more. init sets the title, list and callbacks; requestData and the footer's
 * load callback both call requestStoreList. requestStoreList asks for page mCurrPage and advances
 * it only after a page has been added to the adapter. The first page drives the full-screen
 * loading and error views, while later pages report through the list footer.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.StoreListAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.bean.StoreListBean;
import com.obvaza.dada.parser.StoreListParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.view.PaginationListView;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class StoreListActivity extends BaseActivity {
    /**
     * Intent extra holding the search text; launch writes it, init reads it and shows it as the
     * title.
     */
    public static final String KEYWORD = "keyword";

    /**
     * Page size sent with every request.
     */
    private static final int PAGE = 10;


    private StoreListAdapter mAdapter;
    private PaginationListView mListView;

    private String mKeyWord = "";
    /**
     * One-based number of the page the next request asks for.
     */
    private int mCurrPage = 1;

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, StoreListActivity.class);
        intent.putExtra(KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_store_list;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_store_list_content;
    }

    @Override
    protected void requestData() {
        requestStoreList();
    }

    @Override
    protected void init() {
        if (getIntent() != null) {
            // getStringExtra gives null when the extra is absent, which replaces the empty
            // default.
            mKeyWord = getIntent().getStringExtra(KEYWORD);
        }
        TextView storeName = getViewById(R.id.store_name);
        storeName.setText(mKeyWord);

        mListView = getViewById(R.id.store_listview);
        mAdapter = new StoreListAdapter(this);
        mListView.setAdapter(mAdapter);
        // The footer calls onLoad to fetch the page after those already shown.
        mListView.setCallBack(new PaginationListView.FooterCallBack() {
            @Override
            public void onLoad() {
                requestStoreList();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreInfoBean item = mAdapter.getItem(position);
                ShopDetailActivity.launch(mContext, item.store_id);
            }
        });
    }

    private void requestStoreList() {
        // Only the first page covers the screen with the loading view; later pages load behind the
        // footer.
        if (mCurrPage == 1) {
            showLoading();
        }

        new HttpRequest<StoreListBean>()
                .setUrl(UrlMaker.getSearchStoreList(mKeyWord, PAGE, mCurrPage))
                .setParser(new StoreListParser())
                .setCallback(new SimpleResponse<StoreListBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<StoreListBean> request, StoreListBean response, DataHull dataCache, VolleyResponse.NetworkResponseState state) {
                        hideLoading();
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // loadOk(true) with showFooter keeps the footer offering another page;
                            // loadOk(false) marks the end of the results.
                            if (response.hasmore) {
                                mListView.loadOk(true);
                                mListView.showFooter();
                            } else {
                                mListView.loadOk(false);
                            }
                            // An empty first page shows the error view with true, while a request
                            // failure passes false. Any other page is appended. For example, page
                            // 1 returning ten stores fills the adapter with ten and sets mCurrPage
                            // to 2, so the footer's next load asks for page 2.
                            if (mCurrPage == 1 && BaseTypeUtils.isListEmpty(response.list)) {
                                showError(true);
                            } else {
                                mAdapter.addList(response.list);
                                ++mCurrPage;
                            }
                        } else {
                            // mCurrPage is left unchanged on failure, so a retry asks for the same
                            // page again.
                            if (mCurrPage == 1) {
                                showError(false);
                            } else {
                                mListView.onLoadError();
                            }
                        }
                    }
                }).add();
    }

    @Override
    public String getActivityName() {
        return StoreListActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

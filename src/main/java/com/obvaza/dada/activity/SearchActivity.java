/*
 * Searches goods or shops by keyword and keeps a separate saved history for each kind. mType picks
 * the kind: 1 means goods, and any other value means shops. It decides which history the list
 * shows, where a history tap or a new search goes, and which history a new keyword is saved to.
 * The type popup changes mType and reloads the matching history. The enter key and the search
 * button both end in doSearch.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.SearchHistoryAdapter;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.view.SearchTypePopWindow;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    private EditText mEdit;

    private ListView mListView;

    private SearchHistoryAdapter mAdapter;

    private TextView mTypeText;

    /**
     * Starts at 1, so the goods history and goods search come first. Only the type popup changes
     * it.
     */
    private int mType = 1;

    @Override
    protected int getContentId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        mEdit = getViewById(R.id.search_edit);
        mTypeText = getViewById(R.id.search_type_text);
        mListView = getViewById(R.id.search_history_listview);
        mListView.setAdapter(mAdapter = new SearchHistoryAdapter(this));

        getViewById(R.id.back).setOnClickListener(this);
        getViewById(R.id.search).setOnClickListener(this);
        getViewById(R.id.search_type).setOnClickListener(this);

        // Loads the goods history to match the default mType.
        mAdapter.setList(DataHelper.getSearchGoodHistory());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped history entry is reused as the keyword. The list has no header views,
                // so position indexes the adapter directly.
                if (mType == 1) {
                    GoodsListActivity.launchSearch(mContext, mAdapter.getItem(position));
                } else {
                    StoreListActivity.launch(mContext, mAdapter.getItem(position));
                }
            }
        });

        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of enter searches, so one press searches once. Returning false
                // lets every other key event, including enter's key-down, reach the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before doSearch opens the results screen.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void doSearch() {
        if (TextUtils.isEmpty(mEdit.getText())) {
            ToastUtils.showToast(R.string.enter_search_keyword);
        } else {
            if (mType == 1) {
                // The keyword is saved first and the history re-read afterwards, so the list
                // already shows it when the user comes back.
                DataHelper.setSearchGoodHistory(mEdit.getText().toString());
                mAdapter.setList(DataHelper.getSearchGoodHistory());
                GoodsListActivity.launchSearch(this, mEdit.getText().toString());
            } else {
                DataHelper.setSearchShopHistory(mEdit.getText().toString());
                mAdapter.setList(DataHelper.getSearchShopHistory());
                StoreListActivity.launch(this, mEdit.getText().toString());
            }
        }
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.search:
            doSearch();
            break;
        case R.id.search_type:
            SearchTypePopWindow pop = new SearchTypePopWindow(this, new SearchTypePopWindow.OnSelectSearchTypeListener() {

                @Override
                public void onSelect(int type) {
                    // Switching type reloads the history shown, so list taps always match the
                    // current kind.
                    mType = type;
                    if (type == 1) {
                        mAdapter.setList(DataHelper.getSearchGoodHistory());
                    } else {
                        mAdapter.setList(DataHelper.getSearchShopHistory());
                    }
                    mTypeText.setText(type == 1 ? R.string.good : R.string.shop);
                }

                @Override
                public void onDismiss() {
                    mTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.row_down), null);
                }
            });

            pop.show(getViewById(R.id.search_type));
            // The arrow points up while the popup is open; onDismiss turns it back down.
            mTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.row_up), null);
            break;
        }
    }

    @Override
    public String getActivityName() {
        return SearchActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}

/*
 * Lists the areas for the market id held in DadaApplication and returns the tapped one to the
 * caller. requestData posts that id, and a successful non-empty response fills the adapter behind
 * the ListView. A tap puts the AreaBean under AREA_KEY with RESULT_OK and finishes. The back view
 * finishes with no result.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.adapter.AreaAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AreaBean;
import com.obvaza.dada.bean.AreaListBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.parser.AreaListParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * The activity of selecting area.
 */
public class AreaListActivity extends BaseActivity {
    /**
     * The area selecting result key.
     */
    public static final String AREA_KEY = "area";
    
    /**
     * Launch AreaListActivity.
     * @param startActivity The startActivity.
     * @param RequestCode The request code.
     */
    public static void launch(Activity startActivity, int RequestCode) {
        Intent intent = new Intent(startActivity, AreaListActivity.class);
        startActivity.startActivityForResult(intent, RequestCode);
    }
    
    private AreaAdapter mAdapter;
    private ListView mListView;

    @Override
    protected int getContentId() {
        return R.layout.activity_area_list;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_area_list_content;
    }

    @Override
    protected void init() {
        mListView = getViewById(R.id.area_listview);
        // Kept in mAdapter so that the response callback and item clicks use the same instance.
        mListView.setAdapter(mAdapter = new AreaAdapter(this));
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AreaBean areaBean = mAdapter.getItem(position);
                Intent intent = new Intent();
                // Returned under AREA_KEY, which AddressEditActivity reads for request code REQUEST_SELECT_AREA.
                intent.putExtra(AREA_KEY, areaBean);
                setResult(Activity.RESULT_OK, intent);
                AreaListActivity.this.finish();
            }
        
        });
        
        // Finishing here leaves the result as RESULT_CANCELED, which AddressEditActivity ignores,
        // so its current area stays.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AreaListActivity.this.finish();
            }
        });
    }

    @Override
    protected void requestData() {
        showLoading();
        
        new HttpRequest<AreaListBean>()
        .setUrl(UrlMaker.getAreaList())
        .addPostParam("market_id", DadaApplication.getInstance().mMarkId)
        .setParser(new AreaListParser())
        .setCallback(new SimpleResponse<AreaListBean>() {

            @Override
            public void onNetworkResponse(
                    VolleyRequest<AreaListBean> request, AreaListBean result,
                    DataHull hull, VolleyResponse.NetworkResponseState state) {
                // Loading is hidden on every response, before success is checked.
                hideLoading();
                
                // A successful response with an empty list counts as a failure, so the adapter is
                // never given an empty list.
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS && !BaseTypeUtils.isListEmpty(result.list)) {
                    mAdapter.setList(result.list);
                
                } else {
                    // The flag is true only when a result arrived with an empty list, such as
                    // success with zero areas. A failed request with a null result passes false.
                    showError(result != null && BaseTypeUtils.isListEmpty(result.list));
                }
            }
        
        }).add();
    }

    @Override
    public String getActivityName() {
        return AreaListActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

/*
 * Shows the saved addresses for the token from DataHelper and returns the chosen one to the
 * caller. requestData goes through requestAddressList, which posts the token and stores the parsed
 * AddressListBean. It then rebuilds the frame by inflating one adapter row per item instead of
 * using a ListView. The add button opens AddressEditActivity with no address, and when that screen
 * reports RESULT_OK the list is requested again. selectAddress puts the chosen bean under
 * ADDRESS_KEY as the result and finishes.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvaza.dada.R;
import com.obvaza.dada.adapter.AddressAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.AddressListBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.AddressListParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * The activity of selecting address.
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The address select result key.
     */
    public static final String ADDRESS_KEY = "address";
    
    /**
     * Launch the AddressActivity.
     * @param startActivity The startActivity.
     * @param RequestCode The request code.
     */
    public static void launch(Activity startActivity, int RequestCode) {
        Intent intent = new Intent(startActivity, AddressActivity.class);
        startActivity.startActivityForResult(intent, RequestCode);
    }
    
    private LinearLayout mAddressFrame;
    private View mEmptyView;
    private Button mAddressBtn;
    
    private AddressAdapter mAdapter;
    
    /**
     * Last successful list response, read by fillViews; it is null until the first successful
     * request.
     */
    private AddressListBean mAddressList;
    
    @Override
    protected int getContentId() {
        return R.layout.activity_address;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_address_content;
    }

    @Override
    protected void init() {
        mAddressFrame = getViewById(R.id.address_list_frame);
        mEmptyView = getViewById(R.id.address_empty_text);
        mAddressBtn = getViewById(R.id.adress_btn);

        mAdapter = new AddressAdapter(this);
        
        mAddressBtn.setOnClickListener(this);
        getViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void requestData() {
        requestAddressList();
    }
    
    /**
     * A null result or an empty list shows the empty text and hides the frame. Otherwise the frame
     * is emptied first, so a reload after an edit does not append duplicate rows.
     */
    private void fillViews() {
        if ( mAddressList == null || BaseTypeUtils.isListEmpty(mAddressList.list)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mAddressFrame.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAddressFrame.setVisibility(View.VISIBLE);
            mAddressFrame.removeAllViews();
            
            mAdapter.clear();
            
            mAdapter.setList(mAddressList.list);
            
            // Each row comes from getView with a null convertView and parent, so no view is
            // reused. Every address becomes its own child, full width and as tall as its content.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAddressFrame.addView(mAdapter.getView(i, null, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public String getActivityName() {
        return AddressActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.adress_btn:
            // A null address puts AddressEditActivity in add mode; its RESULT_OK result triggers a
            // reload in onActivityResult.
            AddressEditActivity.launch(this, null, RequestCodeConstant.REQUEST_MODIFY_ADDRESS);
            break;
        default:
            break;
        }
    }
    
    /**
     * Request address list.
     */
    public void requestAddressList() {
        // hideLoading runs only on success; on failure the loading state is replaced by
        // showError(false).
        showLoading();
        
        new HttpRequest<AddressListBean>()
        .setUrl(UrlMaker.getAddressList())
        .addPostParam("key", DataHelper.getToken())
        .setParser(new AddressListParser())
        .setCallback(new SimpleResponse<AddressListBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<AddressListBean> request,
                    AddressListBean result, DataHull hull,
                    VolleyResponse.NetworkResponseState state) {
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS ) {
                    hideLoading();
                    // The result replaces the previous list even when it is null, and fillViews
                    // then shows the empty text for it.
                    mAddressList = result;
                    fillViews();
                    
                } else {
                    showError(false);
                }
            }
        
        }).add();
    }
    
    /**
     * Returns the chosen address to the caller under ADDRESS_KEY with RESULT_OK and closes this
     * screen.
     */
    public void selectAddress(AddressBean addressBean) {
        Intent intent = new Intent();
        intent.putExtra(ADDRESS_KEY, addressBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful return from the edit screen refetches the list. A back press there
        // gives RESULT_CANCELED and leaves the list as it is.
        if ( requestCode == RequestCodeConstant.REQUEST_MODIFY_ADDRESS && resultCode == Activity.RESULT_OK) {
            requestData();
        }
    }
}

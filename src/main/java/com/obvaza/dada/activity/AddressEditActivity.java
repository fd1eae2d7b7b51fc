/*
 * Lets the user enter a name, phone, area and street detail for one address and save it to the
 * server. When launch gets an AddressBean, the screen works in edit mode: it prefills the fields
 * and derives mArea from that bean. Without one, it adds a new address. Tapping the area field
 * opens AreaListActivity, whose result replaces mArea. On save, checkMsg validates the fields and
 * then either the edit or the add request runs; success sets RESULT_OK and finishes, so the caller
 * can reload.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AddAddressBean;
import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.AreaBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.AddAddressOperate;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * The address edit or add Activity.
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected address key.
     */
    private static final String ADDRESS_KEY = "address";

    /**
     * Launch the AddressEditActivity.
     * @param startActivity The startActivity.
     * @param address The address detail.
     * @param RequestCode The request code.
     */
    public static void launch(Activity startActivity, AddressBean address, int RequestCode) {
        Intent intent = new Intent(startActivity, AddressEditActivity.class);
        // With no address the extra is left out, so init reads null and the screen runs in add
        // mode.
        if ( address != null ) {
            intent.putExtra(ADDRESS_KEY, address);
        }
        startActivity.startActivityForResult(intent, RequestCode);
    }
    
    private TextView mTitleView;
    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mAreaView;
    private TextView mDetailView;
    
    /**
     * The address being edited; null means add mode. It decides both the title and which request
     * runs on save.
     */
    private AddressBean mAddress;
    
    /**
     * The selected address area.
     */
    private AreaBean mArea;


    @Override
    protected int getContentId() {
        return R.layout.activity_address_edit;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_address_edit_content;
    }

    @Override
    protected void init() {
        // getSerializableExtra gives null when no address was passed, which leaves mAddress null.
        if ( getIntent() != null ) {
            mAddress = (AddressBean) getIntent().getSerializableExtra(ADDRESS_KEY);
        }
        mTitleView = getViewById(R.id.nav_title);
        mNameView = getViewById(R.id.address_edit_name);
        mPhoneView = getViewById(R.id.address_edit_phone);
        mAreaView = getViewById(R.id.address_edit_area);
        mDetailView = getViewById(R.id.address_edit_detail);
        
        mTitleView.setText(mAddress != null ? R.string.edit_address : R.string.add_address);
        
        if ( mAddress != null ) {
            mNameView.setText(mAddress.true_name);
            mPhoneView.setText(mAddress.getPhone());
            mAreaView.setText(mAddress.area_info);
            mDetailView.setText(mAddress.address);
            
            // In edit mode the area comes from the stored address, so checkMsg passes without a
            // new area being picked. Without this, saving an unchanged address would show the area
            // prompt.
            mArea = AreaBean.convert(mAddress);
        }
        
        getViewById(R.id.back).setOnClickListener(this);
        getViewById(R.id.adress_edit_btn).setOnClickListener(this);
        mAreaView.setOnClickListener(this);
        
    }
    
    /**
     * Shows the newly selected area's area_info; its area_id stays in mArea for the save request.
     */
    private void fillArea() {
        if ( mArea != null ) {
            mAreaView.setText(mArea.area_info);
        }
    }

    /**
     * Nothing is fetched here: edit mode uses the passed-in address and add mode starts blank.
     */
    @Override
    protected void requestData() {
        
    }

    @Override
    public String getActivityName() {
        return AddressEditActivity.class.getName();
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
        case R.id.address_edit_area:
            AreaListActivity.launch(this, RequestCodeConstant.REQUEST_SELECT_AREA);
            break;
        case R.id.adress_edit_btn:
            // Both requests read mArea, and checkMsg has already made sure it is non-null before
            // either one runs.
            if ( checkMsg() ) {
                if ( mAddress != null ) {
                    requestEditAddress();
                } else {
                    requestAddAddress();
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Checks name, phone, area and detail in that order and shows a toast only for the first one
     * missing. The area needs both visible text and a selected mArea, because its id is sent. For
     * example, an empty phone with everything else filled shows only the phone prompt and returns
     * false.
     */
    private boolean checkMsg() {
        boolean bRet = false;
        if ( TextUtils.isEmpty(mNameView.getText()) ) {
            ToastUtils.showToast(R.string.enter_address_name);
        } else if ( TextUtils.isEmpty(mPhoneView.getText()) ) {
            ToastUtils.showToast(R.string.enter_address_phone);
        } else if ( TextUtils.isEmpty(mAreaView.getText()) || mArea == null ) {
            ToastUtils.showToast(R.string.enter_address_area);
        } else if ( TextUtils.isEmpty(mDetailView.getText()) ){
            ToastUtils.showToast(R.string.enter_address_detail);
        } else {
            bRet = true;
        }
        
        return bRet;
    }
    
    /**
     * Request edit address.
     */
    private void requestEditAddress() {
        // The dialog is dismissed on every response before the state is checked, so it also closes
        // on failure. After a failure the screen stays open with the entered values.
        showLoadingDialog();
        
        new HttpRequest<OperateBean>()
        .setUrl(UrlMaker.getEditAddress())
        .addPostParam("key", DataHelper.getToken())
        .addPostParam("address_id", mAddress.address_id)
        .addPostParam("true_name", mNameView.getText().toString())
        .addPostParam("area_id", mArea.area_id)
        .addPostParam("area_info", mArea.area_info)
        .addPostParam("address", mDetailView.getText().toString())
        .addPostParam("mob_phone", mPhoneView.getText().toString())
        .setParser(new OperateParser())
        .setCallback(new SimpleResponse<OperateBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<OperateBean> request,
                    OperateBean result, DataHull hull,
                    VolleyResponse.NetworkResponseState state) {
                dismissLoadingDialog();
                
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS ) {
                    // RESULT_OK makes AddressActivity request its list again.
                    setResult(RESULT_OK);
                    finish();
                    
                } else {
                    ToastUtils.showToast(R.string.edit_address_fail);
                }
            }
        
        }).add();
    }
    
    /**
     * Request add address.
     */
    private void requestAddAddress() {
        showLoadingDialog();
        
        // No address_id is sent here. The callback does not read the parsed AddAddressBean, only
        // the response state.
        new HttpRequest<AddAddressBean>()
        .setUrl(UrlMaker.getAddAddress())
        .addPostParam("key", DataHelper.getToken())
        .addPostParam("true_name", mNameView.getText().toString())
        .addPostParam("area_id", mArea.area_id)
        .addPostParam("area_info", mArea.area_info)
        .addPostParam("address", mDetailView.getText().toString())
        .addPostParam("mob_phone", mPhoneView.getText().toString())
        .setParser(new AddAddressOperate())
        .setCallback(new SimpleResponse<AddAddressBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<AddAddressBean> request,
                    AddAddressBean result, DataHull hull,
                    VolleyResponse.NetworkResponseState state) {
                dismissLoadingDialog();
                
                if ( state == VolleyResponse.NetworkResponseState.SUCCESS ) {
                    setResult(RESULT_OK);
                    finish();
                    
                } else {
                    ToastUtils.showToast(R.string.add_address_fail);
                }
                
            }
        
        }).add();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Needs the select-area request code, RESULT_OK and non-null data. The instanceof check is
        // false for a missing or wrongly typed extra, so the previous mArea is kept.
        if ( requestCode == RequestCodeConstant.REQUEST_SELECT_AREA && resultCode == Activity.RESULT_OK && data != null ) {
            if ( data.getSerializableExtra(AreaListActivity.AREA_KEY) instanceof AreaBean ) {
                mArea = (AreaBean) data.getSerializableExtra(AreaListActivity.AREA_KEY);
                fillArea();
            }
        }
    }
    
}

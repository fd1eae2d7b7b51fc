/*
 * Shows a list of saved addresses and handles the three actions on each row: editing, deleting and
 * picking. Editing opens AddressEditActivity. Deleting posts to the server and, on success, has
 * the hosting AddressActivity reload the whole list. A row tap hands the address to
 * AddressActivity.selectAddress. The adapter expects its context to be a BaseActivity for the
 * loading dialog, and calls into AddressActivity only when the context is one.
 */
package com.obvaza.dada.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.AddressActivity;
import com.obvaza.dada.activity.AddressEditActivity;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class AddressAdapter extends BaseArrayAdapter<AddressBean> {

    public AddressAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_address);
        TextView name = (TextView) holder.getView(R.id.address_username);
        TextView phone = (TextView) holder.getView(R.id.address_phone);
        TextView detail = (TextView) holder.getView(R.id.address_detail);
        View delete = holder.getView(R.id.address_delete);
        View modify = holder.getView(R.id.address_modify);

        final AddressBean address = getItem(position);

        name.setText(address.true_name);
        phone.setText(address.getPhone());
        // The detail line joins area_info and address with a single space between them.
        detail.setText(address.area_info + " " + address.address);

        // Listeners are set again on every bind, so a recycled row always acts on its current
        // address.
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity, or this cast throws. The edit result returns to
                // that Activity under request code REQUEST_MODIFY_ADDRESS.
                AddressEditActivity.launch((Activity) mContext, address, RequestCodeConstant.REQUEST_MODIFY_ADDRESS);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteAddress(address.address_id);
            }
        });

        // A tap on the row itself picks the address only when the list is shown inside
        // AddressActivity; in any other host the tap does nothing.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof AddressActivity) {
                    ((AddressActivity) mContext).selectAddress(address);
                }
            }
        });

        return holder.getConvertView();
    }

    /**
     * Deletes one address on the server, posting the session token as key along with the address
     * id. The list is not edited locally: on success the AddressActivity host refetches it, so the
     * rows change only after that second request returns. mContext must be a BaseActivity here and
     * in the callback, since both casts are unchecked.
     */
    private void requestDeleteAddress(String address_id) {
        ((BaseActivity) mContext).showLoadingDialog();
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getDelAddress())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("address_id", address_id)
                .setParser(new OperateParser()).setCallback(new SimpleResponse<OperateBean>() {

            @Override
            public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
                ((BaseActivity) mContext).dismissLoadingDialog();
                // Any state other than SUCCESS counts as a failure and only shows a toast, so the
                // list stays as it was.
                if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                    if (mContext instanceof AddressActivity) {
                        ((AddressActivity) mContext).requestAddressList();
                    }
                } else {
                    ToastUtils.showToast(R.string.del_address_fail);
                }
            }
        }).add();
    }
}

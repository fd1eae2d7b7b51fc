package com.obvaza.dada.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.GoodDetailBean;

/**
 * Chips for the goods of the same spec group. The chip of the selected good is highlighted;
 * tapping another chip selects it and asks the listener to reload the detail for it.
 */
public class SpecGoodAdapter extends BaseArrayAdapter<GoodDetailBean.SpecGoods> {

    public interface RefreshListener {
        void onRefresh(String goodId);
    }

    private String mSelectGoodId;

    private RefreshListener mRefreshListener;

    public SpecGoodAdapter(Context context, String selectedGoodId) {
        super(context);
        mSelectGoodId = selectedGoodId;
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * The id given to the constructor until a chip is tapped.
     */
    public String getSelectGoodId() {
        return mSelectGoodId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_spec_good);
        TextView name = (TextView) holder.getView(R.id.spec_good_name);

        final GoodDetailBean.SpecGoods item = getItem(position);
        name.setText(item.goods_name);
        // The chip's background and text colour follow the selected state.
        name.setSelected(TextUtils.equals(item.goods_id, mSelectGoodId));

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(item.goods_id, mSelectGoodId)) {
                    return;
                }
                mSelectGoodId = item.goods_id;
                notifyDataSetChanged();
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(item.goods_id);
                }
            }
        });

        return holder.getConvertView();
    }
}

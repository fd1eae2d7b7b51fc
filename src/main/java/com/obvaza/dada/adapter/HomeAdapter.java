/*
 * Builds the floors of a home or store page: each row is a titled group with an optional advert
 * banner and up to three goods. The type passed in decides whether the banner is shown and whether
 * "more" opens a category listing or a store listing. Goods beyond the third in goodItemList are
 * not shown.
 */
package com.obvaza.dada.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.HomeBean;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.JumpHelper;
import com.obvaza.dada.utils.Utils;

public class HomeAdapter extends BaseArrayAdapter<HomeBean.HomeItem> {

    /**
     * The type is chosen once per adapter in the constructor and never changed afterwards.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_SHOP = 2;

    private int mType = TYPE_HOME;

    public HomeAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.item_home);
        TextView floor = (TextView) holder.getView(R.id.main_item_floor);
        TextView groupName = (TextView) holder.getView(R.id.main_item_group_name);
        View more = holder.getView(R.id.main_item_group_more);
        ImageView advImage = (ImageView) holder.getView(R.id.home_item_adv);
        View divider = holder.getView(R.id.home_item_divider);

        // This setup runs only when no convertView is passed. The banner gets a 1080:270 aspect,
        // for example 270 px high on a 1080 px screen or 180 px on 720 px, and is hidden for store
        // pages. It can stay here because mType never changes.
        if (convertView == null) {
            advImage.getLayoutParams().height = Utils.getScreenWidth() * 270 / 1080;
            advImage.setVisibility((mType == TYPE_HOME) ? View.VISIBLE : View.GONE);
        }

        final HomeBean.HomeItem item = getItem(position);

        // Floors are numbered from 1, so position 0 reads F1.
        floor.setText("F" + (position + 1));
        groupName.setText(item.name);

        if (item.adv != null) {
            ImageDownloader.getInstance().download(advImage, item.adv.image);
        } else {
            // A recycled row would otherwise keep the previous floor's advert.
            ImageDownloader.getInstance().download(advImage, null);
        }
        // Only the last floor shows the bottom divider.
        divider.setVisibility((position == getCount() - 1) ? View.VISIBLE : View.GONE);

        fillGoods(holder, R.id.home_item_goole_1, BaseTypeUtils.
                getElementFromList(item.goodItemList, 0));
        fillGoods(holder, R.id.home_item_goole_2, BaseTypeUtils.
                getElementFromList(item.goodItemList, 1));
        fillGoods(holder, R.id.home_item_goole_3, BaseTypeUtils.
                getElementFromList(item.goodItemList, 2));

        // The divider between slots is hidden when there is no second good.
        holder.getView(R.id.home_item_divider_2).setVisibility(
                BaseTypeUtils.getElementFromList(item.goodItemList, 1) == null ?
                        View.GONE : View.VISIBLE);

        // Only the two known types act; any other type leaves the button inert.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == TYPE_HOME) {
                    GoodsListActivity.launch(mContext, item.gc_id, item.name);
                } else if (mType == TYPE_SHOP) {
                    GoodsListActivity.launchStore(mContext, item.store_id, item.name);
                }
            }
        });

        // A floor without an advert ignores taps on the banner.
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.adv != null) {
                    JumpHelper.jump(mContext, item.adv.jump_type, item.adv.jump_value);
                }
            }
        });
        return holder.getConvertView();
    }

    /**
     * Fills one of the three slots, found by slot id because all slots share the same child ids. A
     * null good makes the slot INVISIBLE rather than GONE, so it still takes up its space and the
     * other slots keep their columns.
     */
    private void fillGoods(ViewHolder holder, int parentId, final GoodInfoBean item) {
        final View parent = holder.getView(parentId);
        if (item == null) {
            parent.setVisibility(View.INVISIBLE);
        } else {
            parent.setVisibility(View.VISIBLE);
            ImageView image = (ImageView) holder.getView(parentId, R.id.main_item_good_image);
            TextView name = (TextView) holder.getView(parentId, R.id.main_item_good_name);
            TextView shopName = (TextView) holder.getView(parentId, R.id.main_item_good_shop_name);
            TextView price = (TextView) holder.getView(parentId, R.id.main_item_good_price);
            TextView other = (TextView) holder.getView(parentId, R.id.main_item_good_other);
            holder.getView(parentId, R.id.main_item_good_cart);

            // The image is square, sized to a third of the width left after 60 dp; for example,
            // 1080 px at density 3 gives (1080 - 180) / 3 = 300 px.
            int width = (Utils.getScreenWidth() - Utils.dipToPx(60)) / 3;
            image.getLayoutParams().height = width;

            ImageDownloader.getInstance().download(image, item.goods_image_url);
            name.setText(item.goods_name);
            shopName.setText(item.store_name);
            price.setText("￥" + item.goods_price);
            other.setText(item.goods_jingle);

            // These listeners act only while the slot is visible, since a later bind with no good
            // hides the slot without clearing them.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent.getVisibility() == View.VISIBLE) {
                        GoodDetailActivity.launch(mContext, item.goods_id);
                    }
                }
            });

            shopName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent.getVisibility() == View.VISIBLE) {
                        ShopDetailActivity.launch(mContext, item.store_id);
                    }
                }
            });
        }
    }
}

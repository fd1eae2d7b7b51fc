/*
 * Models a shopping cart grouped into store groups (CartBean) and answers cart-screen questions
 * from per-item flags. A good's is_selected flag drives the checkout total and cart ids. The
 * separate is_selected_when_editing flag is used in edit mode for deletion. The price, id and
 * select-all checks skip goods that are off sale or whose quantity exceeds stock. A store's
 * isSelect is derived from its goods by updateIsSelect and pushed to them by select.
 */
package com.obvaza.dada.bean;

import android.text.TextUtils;

import com.obvaza.dada.utils.BaseTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class CartListBean implements BaseBean{

	public List<CartBean> cartList = new ArrayList<CartBean>();
	public String sum;

	/**
	 * Sums goods_sum over goods that are selected, on sale and in stock, across every store, and
	 * formats the sum with getTwoDecimal. Selected items of 3.5 and 2.0 plus an unselected 9.0
	 * give the two-decimal form of 5.5, and an empty cart formats 0.0.
	 */
	public String getTotalPrice(){
		if(BaseTypeUtils.isListEmpty(cartList)){
			return BaseTypeUtils.getTwoDecimal(0.0f);
		}else{
			float totalPrice = 0.0f;
			for(CartBean item : cartList){
				List<GoodInfoBean> list = item.goodsList;
				if(!BaseTypeUtils.isListEmpty(list)){
					for(GoodInfoBean good : list){
						if(good.is_selected && good.isValid() && good.isStockEnough()){
							totalPrice += good.goods_sum;
						}
					}
				}
			}
			return BaseTypeUtils.getTwoDecimal(totalPrice);
		}
	}

	/**
	 * Collects the cart_id of every good marked in edit mode, regardless of validity, as a comma
	 * list with the trailing comma cut: ids 11 and 12 give "11,12". An empty cart returns null,
	 * but a cart with nothing marked returns "".
	 */
	public String getDeleteCardIds(){
		if(BaseTypeUtils.isListEmpty(cartList)){
			return null;
		}else{
			String ids = "";
			for(CartBean item : cartList){
				List<GoodInfoBean> list = item.goodsList;
				if(!BaseTypeUtils.isListEmpty(list)){
					for(GoodInfoBean good : list){
						if(good.is_selected_when_editing){
							ids = ids + good.cart_id + ",";
						}
					}
				}
			}
			if(!TextUtils.isEmpty(ids)){
				ids = ids.substring(0, ids.length()-1);
			}
			return ids;
		}
	}

	/**
	 * Builds a comma list of cart ids for valid, in-stock goods, limited to one store when storeID
	 * is non-empty. It picks the goods whose is_selected differs from isSelect: true lists the
	 * unselected goods, and false lists the selected ones.
	 */
	public String getCardIds(boolean isSelect, String storeID){
		if(BaseTypeUtils.isListEmpty(cartList)){
			return null;
		}else{
			String ids = "";
			for(CartBean item : cartList){
				if (!TextUtils.isEmpty(storeID) && !TextUtils.equals(storeID, item.store_id)){
					continue;
				}
				List<GoodInfoBean> list = item.goodsList;
				if(!BaseTypeUtils.isListEmpty(list)){
					for(GoodInfoBean good : list){
						if(good.isValid() && good.isStockEnough() && (isSelect?!good.is_selected:good.is_selected)){
							ids = ids + good.cart_id + ",";
						}
					}
				}
			}
			if(!TextUtils.isEmpty(ids)){
				ids = ids.substring(0, ids.length()-1);
			}
			return ids;
		}
	}

	/**
	 * True as soon as any good in any store has is_selected set; this check does not look at
	 * validity or stock. The inner break leaves only the goods loop, so the flag is tested again
	 * to leave the store loop.
	 */
	public boolean canSettle(){
		boolean isSefe = false;
		if(!BaseTypeUtils.isListEmpty(cartList)){
			for(CartBean item : cartList){
				List<GoodInfoBean> list = item.goodsList;
				if(!BaseTypeUtils.isListEmpty(list)){
					for(GoodInfoBean good : list){
						if(good.is_selected){
							isSefe = true;
							break;
						}
					}
					
					if(isSefe){
						break;
					}
				}
			}
		}
		return isSefe;
	}

	/**
	 * Tells whether every good counts as selected. In edit mode every good must be marked.
	 * Otherwise only valid, in-stock goods need is_selected, and the rest are ignored. An empty
	 * cart gives false, while stores with empty goods lists are skipped.
	 */
	public boolean getTotalSelectStatue(boolean isEditing){
		boolean totalSelectStatue = true;
		if(!BaseTypeUtils.isListEmpty(cartList)){
			for(CartBean item : cartList){
				List<GoodInfoBean> list = item.goodsList;
				if(!BaseTypeUtils.isListEmpty(list)){
					for(GoodInfoBean good : list){
						if(isEditing){
							if(!good.is_selected_when_editing){
								totalSelectStatue = false;
								break;
							}
						}else{
							if(good.isValid() && good.isStockEnough() && !good.is_selected){
								totalSelectStatue = false;
								break;
							}
						}
					}

					if(!totalSelectStatue){
						break;
					}
				}
			}
		}else{
			totalSelectStatue = false;
		}

		return totalSelectStatue;
	}

	/**
	 * One store's group of cart goods, with a store-wide select flag derived from them.
	 */
	public static class CartBean implements BaseBean{

		public String store_id;
		public String store_name;
		public boolean isSelect;
		public List<GoodInfoBean> goodsList = new ArrayList<GoodInfoBean>();

		/**
		 * Sets isSelect to true only if every good counts as selected, by the same rules as
		 * getTotalSelectStatue. Outside edit mode, invalid or short-stock goods count as selected.
		 * An empty goods list leaves isSelect unchanged.
		 */
		public void updateIsSelect(boolean isEditing){
			if(!BaseTypeUtils.isListEmpty(goodsList)){
				isSelect = true;
				for(GoodInfoBean good : goodsList){
					boolean select = true;
					if(isEditing){
						select = good.is_selected_when_editing;
					}else{
						if(good.isValid() && good.isStockEnough()){
							select = good.is_selected;
						}
					}
					if(!select){
						isSelect = false;
						break;
					}
				}
			}
		}

		/**
		 * Flips isSelect and pushes the new value to every good; outside edit mode, invalid or
		 * short-stock goods are forced to unselected instead. The flip starts from the current
		 * isSelect, so it should be kept current with updateIsSelect. An empty list does nothing.
		 */
		public void select(boolean isEditing){
			if(!BaseTypeUtils.isListEmpty(goodsList)){
				isSelect = !isSelect;
				for(GoodInfoBean good : goodsList){
					if(isEditing){
						good.is_selected_when_editing = isSelect;
					}else{
						if(good.isValid() && good.isStockEnough()){
							good.is_selected = isSelect;
						}else{
							good.is_selected = false;
						}
					}
				}
			}
		}

	}
}

/*
 * Builds the request URLs the app sends to its server, each from a static method that joins a
 * query string onto a fixed base. Most point at the mobile/index.php entry with act and op
 * parameters. Some also read shared state at call time: the market id from the application
 * singleton, the device position from DataHelper, or the stored login token. A URL should
 * therefore be built right before its request, so that it carries the current values. The order
 * and comment pages instead use an m/ path on the base.
 */
package com.obvaza.dada.api;

import android.text.TextUtils;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.utils.DataHelper;

public class UrlMaker {

	/* Server base, from the JVM system property dada.server (read once, when the class loads). It
	 * is also the base of WebViewActivity's static pages. */
	public static final String base = System.getProperty("dada.server", "https://www.shop.example/");

	/**
	 * Every API endpoint below shares this prefix, so changing base moves all of them at once; the
	 * two page URLs at the end use base directly instead.
	 */
	private static final String host = base + "mobile/";

	/*首页*/
	public static String getAdvList(){
		return host + "index.php?act=index&op=adv_list";
	}
	
	public static String getIndex(){
		// mMarkId is read on each call, so a URL built earlier keeps whatever market id was
		// current then; with mMarkId 7 the query ends in market_id=7.
		return host + "index.php?act=index&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getMarket(){
		// Longitude comes first and latitude second, each appended in its string form as
		// DataHelper returns it.
		return host + "index.php?act=index&op=get_market&longitude=" + DataHelper.getLongitude() + "&latitude=" + DataHelper.getLatitude();
	}
	
	/*分类*/
	public static String getCategory(){
		return host + "index.php?act=goods_class";
	}
	
	public static String getCategoryGoods(String gc_id){
		return host + "index.php?act=goods_class&gc_id=" + gc_id;
	}
	
	/*商品*/
	public static String getGoodsList(String gc_id, int page, int curpage){
		// page and curpage are passed through unchanged, and the market filter is always appended
		// last.
		return host + "index.php?act=goods&op=goods_list&gc_id=" + gc_id + "&page=" + page + "&curpage=" + curpage + "&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getGoodsList(String gc_id, String key, String order, int page, int curpage){
		// The order parameter is left out entirely when order is null or empty, while key is
		// always sent; key 2 with order "" gives ...&key=2&page=..., with no order pair.
		return host + "index.php?act=goods&op=goods_list&gc_id=" + gc_id + "&key=" + key + (TextUtils.isEmpty(order)?"":("&order=" + order)) + "&page=" + page + "&curpage=" + curpage + "&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getSearchList(String keyword, int page, int curpage){
		// Same listing op as getGoodsList, but filtered by keyword instead of gc_id.
		return host + "index.php?act=goods&op=goods_list&keyword=" + keyword + "&page=" + page + "&curpage=" + curpage + "&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getSearchList(String keyword, String key, String order, int page, int curpage){
		return host + "index.php?act=goods&op=goods_list&keyword=" + keyword + "&key=" + key + (TextUtils.isEmpty(order)?"":("&order=" + order)) + "&page=" + page + "&curpage=" + curpage + "&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getStoreGoodsList(String store_id, int page, int curpage){
		// Store listings carry no market_id, unlike the category and keyword listings.
		return host + "index.php?act=goods&op=goods_list&store_id=" + store_id + "&page=" + page + "&curpage=" + curpage;
	}
	
	public static String getStoreGoodsList(String store_id, String key, String order, int page, int curpage){
		// Same optional-order rule as the category overload above.
		return host + "index.php?act=goods&op=goods_list&store_id=" + store_id + "&key=" + key + (TextUtils.isEmpty(order)?"":("&order=" + order)) + "&page=" + page + "&curpage=" + curpage;
	}
	
	public static String getSearchStoreList(String keyword, int page, int curpage) {
		// Store search uses the store act with op=list and is scoped to the current market.
		return host + "index.php?act=store&op=list&keyword=" + keyword + "&page=" + page + "&curpage=" + curpage + "&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	/*收藏*/
	public static String getStoreFav(){
		return host + "index.php?act=member_favorites&op=favorites_store_add";
	}
	
	public static String getStoreDelFav(){
		return host + "index.php?act=member_favorites&op=favorites_store_del";
	}
	
	public static String getGoodDetail(String goodId){
		// The key pair is added only when a token is stored, so a signed-out user gets the same
		// URL without it; getShopDetail follows the same pattern.
		String url = host + "index.php?act=goods&op=goods_detail&goods_id=" + goodId;
		if(!TextUtils.isEmpty(DataHelper.getToken())){
			url = url+ ("&key=" + DataHelper.getToken());
		}
		return url;
	}
	
	public static String getGoodGraphicDetail(String goodId){
		return host + "index.php?act=goods&op=goods_body&goods_id=" + goodId;
	}
	
	/*登录注册*/
	public static String getVerCode(){
		return host + "index.php?act=login&op=checkcode";
	}
	
	public static String getRegister(){
		return host + "index.php?act=login&op=register";
	}
	
	public static String getLogin(){
		// Login uses the login act with no op, unlike the code and register endpoints.
		return host + "index.php?act=login";
	}
	
	public static String getUserInfo(){
		return host + "index.php?act=member_index";
	}
	
	public static String getShopDetail(String storeId){
		String url = host + "index.php?act=store&op=index&store_id=" + storeId;
		if(!TextUtils.isEmpty(DataHelper.getToken())){
			url = url+ ("&key=" + DataHelper.getToken());
		}
		return url;
	}
	
	/*购物袋*/
	public static String getCartList(){
		return host + "index.php?act=member_cart&op=cart_list";
	}
	
	public static String getAddCart(){
		return host + "index.php?act=member_cart&op=cart_add";
	} 
	
	public static String getRemoveCart(){
		return host + "index.php?act=member_cart&op=cart_del";
	}
	
	public static String getModifyCart(){
		return host + "index.php?act=member_cart&op=cart_edit_quantity";
	}
	
	public static String getCartEditSelected(){
		return host + "index.php?act=member_cart&op=cart_edit_selected";
	}
	
	public static String getCartNum(){
		return host + "index.php?act=member_cart&op=get_cart_num";
	}
	
	/*购买*/
	public static String getBuyStep1(){
		return host + "index.php?act=member_buy&op=buy_step1";
	}
	
	public static String getBuyStep2(){
		return host + "index.php?act=member_buy&op=buy_step2";
	}
	
	/*我的*/
	public static String getUnReadedMsg(){
		return host + "index.php?act=member_index&op=noread_msg";
	}
	
	public static String getMine(){
		// The account summary is scoped by the market id read at call time.
		return host + "index.php?act=member_index&op=my_account&market_id=" + DadaApplication.getInstance().mMarkId;
	}
	
	public static String getModAvatar(){
		return host + "index.php?act=member_index&op=mod_avatar";
	}
	
	public static String getAddFavorites(){
		return host + "index.php?act=member_favorites&op=favorites_add";
	}
	
	public static String getDeleteFavorites(){
		return host + "index.php?act=member_favorites&op=favorites_del";
	}
	
	/*地址*/
	public static String getAddressList(){
		return host + "index.php?act=member_address&op=address_list";
	}
	
	public static String getAreaList(){
		return host + "index.php?act=index&op=area_list";
	}
	
	public static String getEditAddress(){
		return host + "index.php?act=member_address&op=address_edit";
	}
	
	public static String getAddAddress(){
		return host + "index.php?act=member_address&op=address_add";
	}
	
	public static String getDelAddress(){
		return host + "index.php?act=member_address&op=address_del";
	}
	
	/*设置*/
	public static String getVersion(){
		// os_type is a fixed value, so every call returns the same URL.
		return host + "index.php?act=index&op=get_version&os_type=2";
	}
	
	public static String getSyncJPush(){
		return host + "index.php?act=sync";
	}
	
	/*支付*/
	public static String getWXPay(){
		// The two payment URLs differ only in pay_code, and both send client=app.
		return host + "index.php?act=member_payment&op=pay&pay_code=wxpay&client=app";
	}
	
	public static String getALiPay(){
		return host + "index.php?act=member_payment&op=pay&pay_code=alipay&client=app";
	}
	
	/*订单*/
	public static String getMyOrder(){
		// Unlike getGoodDetail, key is appended unconditionally here, together with the market id
		// and the fixed native=1 flag.
		return base + "m/" + "?key=" + DataHelper.getToken() + "&market_id=" + DadaApplication.getInstance().mMarkId + "&native=1&act=order";
	}
	
	public static String getGoodComment(String goodId){
		// Same page base and leading parameters as getMyOrder, with the goods id appended last.
		return base + "m/" + "?key=" + DataHelper.getToken() + "&market_id=" + DadaApplication.getInstance().mMarkId + "&native=1&act=content&m=comment&id="+goodId;
	}
}

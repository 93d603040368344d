/*
 * Static entry points for cart and checkout requests: listing the cart for single or multiple
 * malls, updating a quantity, removing items, and fetching settlement, barter-item and discount
 * data. Each method builds a parameter map from ApiUtils common params plus its own fields, then
 * adds api_sign as the last key and sends the map through MKNetworkWrap. It parses the reply into
 * a response model and reports to the caller's listener: onSuccess when the code equals
 * MKResponseCode.SUCCESS, onFail for any other code, onError when the network call fails. No state
 * is kept between calls.
 */
package com.brilelia.lib.business.trade;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.trade.cart.MKCartBarterItemListResponse;
import com.brilelia.lib.business.trade.cart.MKCartDiscountInfoListResponse;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.multiple.cart.MKCartMultipleResponse;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKCartCenter {
	/**
	 * 获取购物车列表
	 */
	public static void getCartList(final MKBusinessListener mkBusinessListener){
		final HashMap<String, String> param = new HashMap<String, String>();
		// Common params go in first so that the signature computed below covers them too.
		param.putAll(ApiUtils.getCommonParams());
		// The signature is computed from the map as it stands now, so api_sign must be added after
		// every other param; a key put afterwards would not be part of it.
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.GET_CART_LIST, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The whole reply is turned back into a string and parsed into the model. The code
				// field of that model alone chooses between onSuccess and onFail.
				MKCartResponse cartResponse = MKCartResponse.parseModel(jsonObject.toString(), MKCartResponse.class);
				if(MKResponseCode.SUCCESS.equals(cartResponse.getCode())){
					mkBusinessListener.onSuccess(cartResponse);
				}else{
					mkBusinessListener.onFail(cartResponse);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}

	
	/**
	 * 获取购物车列表-多拼店
	 */
	public static void getCartListMultiple(final MKBusinessListener mkBusinessListener){
		final HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		param.put("api_sign", ApiUtils.getApiSign(param));
		// Same flow as getCartList, but this call goes to the multi-mall URL and parses the reply
		// as MKCartMultipleResponse.
		MKNetworkWrap.getInstance().get(MKUrl.GET_CART_LIST_MULTIPLE, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKCartMultipleResponse cartResponse = MKCartMultipleResponse.parseModel(jsonObject.toString(), MKCartMultipleResponse.class);
				if(MKResponseCode.SUCCESS.equals(cartResponse.getCode())){
					mkBusinessListener.onSuccess(cartResponse);
				}else{
					mkBusinessListener.onFail(cartResponse);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}

	
	/**
	 * 更新购物车
	 */
	public static void updateCart(String cart_item_uid, int number, final MKBusinessListener listener){
		final HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		param.put("cart_item_uid", cart_item_uid);
		// The quantity is sent as a decimal string, so 3 becomes "3". No range check happens here,
		// so 0 or a negative number is passed on unchanged.
		param.put("number", String.valueOf(number));
		param.put("api_sign", ApiUtils.getApiSign(param));
		// This call is sent with post, while the list reads above use get.
		MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CART, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
				if(MKResponseCode.SUCCESS.equals(response.getCode())){
					listener.onSuccess(response);
				}else{
					listener.onFail(response);
				}
			}
			
			@Override
			public void onError() {
				listener.onError();
			}
		});
	}
	
	
	/**
	 * 从购物车移除
	 */
	public static void removeCart(String[] cart_item_uid_list, final MKBusinessListener mkBusinessListener){
		final HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		// All uids are packed into one JSON array string under a single key, so {"a","b"} becomes
		// ["a","b"]. An empty array sends [], and a null array throws NullPointerException in the
		// loop.
		JSONArray jsonArray = new JSONArray();
		for(String uid:cart_item_uid_list){
			jsonArray.put(uid);
		}
		param.put("cart_item_uid_list", jsonArray.toString());
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().post(MKUrl.REMOVE_CART, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
				if(MKResponseCode.SUCCESS.equals(response.getCode())){
					mkBusinessListener.onSuccess(response);
				}else{
					mkBusinessListener.onFail(response);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}
	
	
	/**
	 * 获取结算信息
	 */
	public static void getSettlement(List<MKCartOrder> order_item_list, String consignee_uid, final MKBusinessListener mkBusinessListener){
		final HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		// The order list is serialized by JSONUtil into one JSON string value.
		param.put("order_item_list", JSONUtil.objectToJson(order_item_list));
		// A null or empty consignee_uid leaves the key out entirely, so it is neither sent nor
		// included in the signature.
		if(!TextUtils.isEmpty(consignee_uid)){
			param.put("consignee_uid", consignee_uid);
		}
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.GET_SETTLEMENT, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKSettlementResponse settlementResponse = MKSettlementResponse.parseModel(jsonObject.toString(), MKSettlementResponse.class);
				if(MKResponseCode.SUCCESS.equals(settlementResponse.getCode())){
					mkBusinessListener.onSuccess(settlementResponse);
				}else{
					mkBusinessListener.onFail(settlementResponse);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}

	// 获取购物车换购商品
	public static void getCartBarterItemList(final ArrayList<MKCartOrder> chosen_list, ArrayList<String> activity_uid_list, final MKBusinessListener mkBusinessListener) {
		final HashMap<String, String> param = new HashMap<String, String>();
		param.putAll(ApiUtils.getCommonParams());
		// Both lists are sent as JSON strings, each under its own key, before signing.
		param.put("chosen_list", JSONUtil.objectToJson(chosen_list));
		param.put("activity_uid_list", JSONUtil.objectToJson(activity_uid_list));

		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.CART_BARTER_ITEM_LIST, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKCartBarterItemListResponse response = MKCartBarterItemListResponse.parseModel(jsonObject.toString(), MKCartBarterItemListResponse.class);
				if (MKResponseCode.SUCCESS.equals(response.getCode())) {
					mkBusinessListener.onSuccess(response);
				} else {
					mkBusinessListener.onFail(response);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}

	/**
	 * 获取购物车项优惠信息
	 */
	public static void getCartDiscountInfoList(List<MKCartItem> cartItems, final MKBusinessListener mkBusinessListener) {
		// Each cart item becomes an OrderItem with only its sku uid, number and item type set. An
		// empty cartItems list still sends a request, with an empty list.
		List<MKOrder.OrderItem> cart_item_list = new ArrayList<>();
		// OrderItem is an inner class of MKOrder, so this one MKOrder instance serves as the outer
		// object for every mkOrder.new OrderItem() call.
		MKOrder mkOrder = new MKOrder();
		for (MKCartItem cartItem : cartItems) {
			MKOrder.OrderItem orderItem = mkOrder.new OrderItem();
			orderItem.setSku_uid(cartItem.getSku_uid());
			orderItem.setNumber(cartItem.getNumber());
			orderItem.setItem_type(cartItem.getItem_type());
			cart_item_list.add(orderItem);
		}
		// Hands the converted list to the private method, which signs and sends the request.
		getCartDiscountInfos(cart_item_list, mkBusinessListener);
	}

	/**
	 * 按订单项列表获取购物车项优惠信息
	 */
	private static void getCartDiscountInfos(List<MKOrder.OrderItem> cart_item_list, final MKBusinessListener mkBusinessListener) {
		// Keys are added directly to the map that getCommonParams returns, not to a new HashMap
		// filled with putAll as in the other methods.
		HashMap<String, String> param = ApiUtils.getCommonParams();
		// Each OrderItem is serialized with whatever else JSONUtil writes for its fields that were
		// never set.
		param.put("cart_item_list", JSONUtil.objectToJson(cart_item_list));
		param.put("api_sign", ApiUtils.getApiSign(param));
		MKNetworkWrap.getInstance().get(MKUrl.CART_DISCOUNT_INFO_LIST, param, new MKNetwork.NetworkListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				MKCartDiscountInfoListResponse response = MKCartDiscountInfoListResponse.parseModel(jsonObject.toString(), MKCartDiscountInfoListResponse.class);
				if (MKResponseCode.SUCCESS.equals(response.getCode())) {
					mkBusinessListener.onSuccess(response);
				} else {
					mkBusinessListener.onFail(response);
				}
			}

			@Override
			public void onError() {
				mkBusinessListener.onError();
			}
		});
	}

}

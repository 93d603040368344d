/*
 * Turns each order operation into a flat string-to-string parameter map and hands it, together
 * with a URL constant, a reply class and the caller's listener, to the MKNetworkWrap singleton,
 * which sends the request and reports back. Reads use get and state changes use post. Lists and
 * objects go as one JSON string field, since the map holds strings only. The methods are static
 * and keep no state, so calls are independent and their replies may arrive in any order.
 */
package com.brilelia.lib.business.order;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.comment.MKOrderComment;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.order.refund.MKRefundReasonListResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Order calls: creation, payment, lists, detail, state changes and comments. Every call follows
 * the same order: common params, then request fields, then api_sign. A reply whose code is SUCCESS
 * goes to onSuccess, any other reply to onFail, and a network error to onError.
 */
public class MKOrderCenter {

	/**
	 * 添加订单。整个订单（收货人、门店、商品、优惠券、钱包抵扣、支付方式等）以 JSON 放在 order 字段。
	 */
	public static void addOrder(MKOrder order, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Every field set on the MKOrder up to this point is serialized into this one string, so
		// the order must be filled in completely first; changing it afterwards does not affect the
		// request.
		param.put("order", JSONUtil.objectToJson(order));
		// Parsed as MKAddOrderResponse, whose data gives the new order's uid, which the payment
		// calls need next.
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_ADD, param, MKAddOrderResponse.class, mkBusinessListener);
	}

	/**
	 * 获取订单支付信息：应付金额 pay_amount 及所选支付方式的参数。
	 */
	public static void getPayment(String order_uid, String pay_type, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// order_uid comes from a created order, so this call follows addOrder; pay_type selects
		// the payment method whose parameters come back.
		param.put("order_uid", order_uid);
		param.put("pay_type", pay_type);
		MKNetworkWrap.getInstance().get(MKUrl.GET_PAYMENT, param, MKPaymentResponse.class, mkBusinessListener);
	}

	/**
	 * 更新订单的支付方式。
	 */
	public static void updatePayment(String order_uid, String pay_type, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_uid", order_uid);
		param.put("pay_type", pay_type);
		// Parsed only as MKBaseResponse, so success or failure is all the caller learns; the same
		// holds for cancel, delete and receipt.
		MKNetworkWrap.getInstance().post(MKUrl.UPDATE_PAYMENT, param, MKBaseResponse.class, mkBusinessListener);
	}

	/**
	 * 订单列表。order_status 为 0 时取全部订单。
	 */
	public static void orderList(int order_status, int offset, int count, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Numbers go as decimal strings, e.g. order_status 0, offset 20, count 10 asks for the
		// third page of ten among all orders.
		param.put("order_status", String.valueOf(order_status));
		param.put("offset", String.valueOf(offset));
		param.put("count", String.valueOf(count));
		MKNetworkWrap.getInstance().get(MKUrl.ORDER_LIST, param, MKOrderListResponse.class, mkBusinessListener);
	}

	/**
	 * 维权（售后）订单列表：订单列表接口加 refund_mark=1，取有商品在申请退款或已退款的订单。
	 */
	public static void weiquanOrderList(int offset, int count, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// No order_status is sent, so refund_mark is the only filter; the URL and reply type are
		// the same as in orderList, so one list reply handles both.
		param.put("refund_mark", "1");
		param.put("offset", String.valueOf(offset));
		param.put("count", String.valueOf(count));
		MKNetworkWrap.getInstance().get(MKUrl.ORDER_LIST, param, MKOrderListResponse.class, mkBusinessListener);
	}

	/**
	 * 订单详情。
	 */
	public static void getOrder(String order_uid, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_uid", order_uid);
		MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET, param, MKOrderResponse.class, mkBusinessListener);
	}

	/**
	 * 取消订单。
	 */
	public static void cancelOrder(String order_uid, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_uid", order_uid);
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_CANCEL, param, MKBaseResponse.class, mkBusinessListener);
	}

	/**
	 * 删除订单。
	 */
	public static void deleteOrder(String order_uid, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_uid", order_uid);
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_DELETE, param, MKBaseResponse.class, mkBusinessListener);
	}

	/**
	 * 确认收货。uid 列表以 JSON 数组字符串放在 order_uid_list 字段。
	 */
	public static void receiptOrder(String[] order_uid_list, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		// JSONArray keeps the input order, e.g. uids a and b become the string ["a","b"]. An empty
		// array sends []; a null array throws NullPointerException in the loop before any request
		// is built.
		JSONArray jsonArray = new JSONArray();
		for (String uid : order_uid_list) {
			jsonArray.put(uid);
		}
		param.put("order_uid_list", jsonArray.toString());
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_RECEIPT, param, MKBaseResponse.class, mkBusinessListener);
	}

	/**
	 * 添加订单评论。comment_list 为 JSON 数组，每项只带接口字段 order_uid、item_uid、sku_uid、score、content、photo_url（已上传图片的地址）；本地图片路径和商品展示信息不上传。
	 */
	public static void addOrderComment(List<MKOrderComment> comments, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
		for (MKOrderComment comment : comments) {
			// LinkedHashMap keeps insertion order, so each JSON object lists its keys as written
			// here, from order_uid first to photo_url last.
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("order_uid", comment.getOrder_uid());
			item.put("item_uid", comment.getItem_uid());
			item.put("sku_uid", comment.getSku_uid());
			item.put("score", comment.getScore());
			item.put("content", comment.getContent());
			// Only URLs added through addPhotoUrl go out, so photos must be uploaded and their
			// addresses added before this call.
			item.put("photo_url", comment.getPhotoUrl());
			commentList.add(item);
		}
		// The whole list becomes one string field; with no comments it is an empty JSON array.
		param.put("comment_list", JSONUtil.objectToJson(commentList));
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_COMMENT_ADD, param, MKBaseResponse.class, mkBusinessListener);
	}

	/**
	 * 退款原因列表。refund_type：10 未发货退款，20 仅退款，30 退货退款。
	 */
	public static void getRefundReasonList(int refund_type, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("refund_type", String.valueOf(refund_type));
		MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET_REFUND_REASON_LIST, param, MKRefundReasonListResponse.class, mkBusinessListener);
	}

	/**
	 * 申请退款（订单中的一个商品）。refund_type：10 未发货退款，20 仅退款（已发货），30 退货退款；
	 * item_state 为货物状态（仅退款时：0 未收到货，1 已收到货，其他类型不传）；refund_amount 为退款金额（分）；
	 * photo_list 为凭证图片地址的 JSON 数组。
	 */
	public static void applyRefund(String order_uid, String sku_uid, int refund_type, Integer item_state, String reason, long refund_amount, String refund_desc, List<String> photo_list, final MKBusinessListener mkBusinessListener) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_uid", order_uid);
		param.put("sku_uid", sku_uid);
		param.put("refund_type", String.valueOf(refund_type));
		// A null item_state leaves the key out of the map altogether instead of sending an empty
		// value.
		if (item_state != null) {
			param.put("item_state", String.valueOf(item_state));
		}
		param.put("reason", reason);
		// Sent as a decimal string, e.g. 1250 stands for 12.50.
		param.put("refund_amount", String.valueOf(refund_amount));
		param.put("refund_desc", refund_desc);
		// The list is serialized whole, e.g. two addresses become a JSON array string of two
		// elements.
		param.put("photo_list", JSONUtil.objectToJson(photo_list));
		MKNetworkWrap.getInstance().post(MKUrl.ORDER_REFUND, param, MKBaseResponse.class, mkBusinessListener);
	}
}

/*
 * Models an order in both directions: parsed from the list and detail replies, and assembled
 * through setters before addOrder serializes it whole. Nested types describe its lines
 * (OrderItem), a line's sale-set or barter group (ActivityInfo), the store, deductions and
 * shipment tracking. peekInRefund walks the lines and one level of group members to tell whether
 * any refund is in progress. Amounts are long integers, so adding them up stays exact.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order: read from the order list and detail replies, and filled in by the checkout screens
 * before it is sent to the order creation call. Field names are the JSON keys. It travels as an
 * intent extra, so every field's runtime object must be serializable too.
 */
public class MKOrder implements Serializable {

	/** Refund states of an item that mean a refund is under way (applied for, refunding). */
	private static final int REFUND_STATUS_APPLIED = 1;
	/**
	 * Only these two statuses count as in progress; 3 refused, 4 refunded and 5 failed do not.
	 */
	private static final int REFUND_STATUS_REFUNDING = 2;

	private String order_uid;
	private String order_sn;
	private String order_time;
	/**
	 * An int here, while MKAddOrderResponse carries the status as a string such as "30", so each
	 * is compared in its own type.
	 */
	private int order_status;
	private int order_type;
	private long total_amount;
	private long delivery_fee;
	private int delivery_id;
	private String shop_id;
	/**
	 * Both the full consignee object and its uid have setters, so a request can carry either or
	 * both; nothing here keeps them in step.
	 */
	private MKConsignee consignee;
	private String consignee_uid;
	private String store_uid;
	private String pickup_time;
	private String user_memo;
	private OrderStore order_store;
	private HigoExtraInfo higo_extra_info;
	private Order_discount[] order_discount_list;
	private OrderItem[] order_item_list;
	/**
	 * These fields have setters but no getters: checkout writes them and they leave the object
	 * only through serialization into the creation request.
	 */
	private MKCoupon[] coupon_list;
	private MKWealth[] wealth_account_list;
	private boolean is_invoice;
	private int source_type;
	private String attach_info;
	private int payment_id;

	public String getOrder_uid() {
		return order_uid;
	}

	public void setOrder_uid(String order_uid) {
		this.order_uid = order_uid;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public int getOrder_status() {
		return order_status;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public long getTotal_amount() {
		return total_amount;
	}

	public long getDelivery_fee() {
		return delivery_fee;
	}

	public int getDelivery_id() {
		return delivery_id;
	}

	public void setDelivery_id(int delivery_id) {
		this.delivery_id = delivery_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public MKConsignee getConsignee() {
		return consignee;
	}

	public void setConsignee(MKConsignee consignee) {
		this.consignee = consignee;
	}

	public void setConsignee_uid(String consignee_uid) {
		this.consignee_uid = consignee_uid;
	}

	public void setStore_uid(String store_uid) {
		this.store_uid = store_uid;
	}

	public void setPickup_time(String pickup_time) {
		this.pickup_time = pickup_time;
	}

	public void setUser_memo(String user_memo) {
		this.user_memo = user_memo;
	}

	public OrderStore getOrder_store() {
		return order_store;
	}

	public HigoExtraInfo getHigo_extra_info() {
		return higo_extra_info;
	}

	public Order_discount[] getOrder_discount_list() {
		return order_discount_list;
	}

	public OrderItem[] getOrder_item_list() {
		return order_item_list;
	}

	public void setOrder_item_list(OrderItem[] order_item_list) {
		this.order_item_list = order_item_list;
	}

	public void setCoupon_list(MKCoupon[] coupon_list) {
		this.coupon_list = coupon_list;
	}

	public void setWealth_account_list(MKWealth[] wealth_account_list) {
		this.wealth_account_list = wealth_account_list;
	}

	public void setIs_invoice(boolean is_invoice) {
		this.is_invoice = is_invoice;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public void setAttach_info(String attach_info) {
		this.attach_info = attach_info;
	}

	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}

	/**
	 * True while a refund of any item (or of an item inside an item's activity group) is applied
	 * for or under way, i.e. its refund_status is 1 or 2.
	 */
	public boolean peekInRefund() {
		// An order with no lines, e.g. one parsed without order_item_list, never counts as in
		// refund.
		if (order_item_list == null) {
			return false;
		}
		// Returns at the first hit: for lines with statuses 0, 4 and 2 it stops at the third.
		for (OrderItem item : order_item_list) {
			if (item.peekInRefund()) {
				return true;
			}
			// Looks only one level down. Both null checks are needed because plain lines carry no
			// activity_info and a group may come without members.
			if (item.getActivity_info() != null && item.getActivity_info().getItem_list() != null) {
				for (OrderItem inner : item.getActivity_info().getItem_list()) {
					if (inner.peekInRefund()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * One line of an order. Callers create it through an order instance (mkOrder.new OrderItem()),
	 * so it is an inner class; the hidden reference to that order is synthetic and Gson leaves it
	 * out of the JSON.
	 */
	public class OrderItem implements Serializable {
		/**
		 * Because OrderItem is an inner class, Java serialization of a line also writes the
		 * enclosing MKOrder through the hidden reference; MKOrder being Serializable is what lets
		 * that work.
		 */
		private String sku_uid;
		private String item_uid;
		private String item_name;
		private String icon_url;
		private String item_image_url;
		private String item_sku_desc;
		private String sku_snapshot;
		private int number;
		private int item_type;
		private long price;
		private long unit_price;
		/**
		 * Defaults to 0 (none) when the reply leaves it out, so such a line never makes
		 * peekInRefund true.
		 */
		private int refund_status;
		private int delivery_mark;
		private long payment_amount;
		private long discount_amount;
		private long point_amount;
		/**
		 * Stays false when the key is absent, so a reply without it reads as not refundable.
		 */
		private boolean can_refund;
		private List<ItemService> service_list;
		private ActivityInfo activity_info;

		public String getSku_uid() {
			return sku_uid;
		}

		public void setSku_uid(String sku_uid) {
			this.sku_uid = sku_uid;
		}

		public String getItem_uid() {
			return item_uid;
		}

		public void setItem_uid(String item_uid) {
			this.item_uid = item_uid;
		}

		public String getItem_name() {
			return item_name;
		}

		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}

		public String getIcon_url() {
			return icon_url;
		}

		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}

		public String getItem_image_url() {
			return item_image_url;
		}

		public String getItem_sku_desc() {
			return item_sku_desc;
		}

		public String getSku_snapshot() {
			return sku_snapshot;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public int getItem_type() {
			return item_type;
		}

		public void setItem_type(int item_type) {
			this.item_type = item_type;
		}

		public long getPrice() {
			return price;
		}

		public long getUnit_price() {
			return unit_price;
		}

		/**
		 * 0 none, 1 applied for, 2 refunding, 3 refused by the seller, 4 refunded, 5 refund failed.
		 */
		public int getRefund_status() {
			return refund_status;
		}

		/** 0 while the item has not been shipped. */
		public int getDelivery_mark() {
			return delivery_mark;
		}

		public long getPayment_amount() {
			return payment_amount;
		}

		public long getDiscount_amount() {
			return discount_amount;
		}

		public long getPoint_amount() {
			return point_amount;
		}

		/** Whether the server allows a refund of this item. */
		public boolean canRefund() {
			return can_refund;
		}

		/**
		 * Never returns null, as MKCartItem.getService_list: a missing list is replaced by an empty
		 * one and stored.
		 */
		public List<ItemService> getService_list() {
			// Hands out the stored list itself, so services a caller adds stay on this line and go
			// out with it when the order is serialized.
			if (service_list == null) {
				service_list = new ArrayList<>();
			}
			return service_list;
		}

		/** Null for a plain item; set for a sale set (no activity uid) or a barter group. */
		public ActivityInfo getActivity_info() {
			return activity_info;
		}

		/**
		 * Package-private, so only code in this package calls it; as an inner class it reads
		 * MKOrder's private constants directly.
		 */
		boolean peekInRefund() {
			// E.g. refund_status 2 gives true, while 4 (refunded) gives false.
			return refund_status == REFUND_STATUS_APPLIED || refund_status == REFUND_STATUS_REFUNDING;
		}
	}

	/**
	 * The group an order line stands for: with no activity uid it is a sale set, otherwise a
	 * barter (huangou) group. item_list holds the group's own lines.
	 */
	public static class ActivityInfo implements Serializable {
		private String activity_uid;
		/**
		 * Walked by MKOrder.peekInRefund, which handles it being null.
		 */
		private List<OrderItem> item_list;

		public String getActivity_uid() {
			return activity_uid;
		}

		public List<OrderItem> getItem_list() {
			return item_list;
		}
	}

	/**
	 * One line of a multi-shop settlement request (MKShopItem.order_item_list): the SKU, its
	 * quantity and type and the chosen services, as a settlement line (MKCartOrder) carries them.
	 */
	public static class MultiOrderItem extends MKCartOrder {
	}

	/**
	 * The store of a self-pickup or store-delivery order.
	 */
	public static class OrderStore implements Serializable {
		/**
		 * Read-only after parsing; getOrder_store returns null when the reply carried no store.
		 */
		private String store_name;
		private String store_mobile;
		private String store_address;

		public String getStore_name() {
			return store_name;
		}

		public String getStore_mobile() {
			return store_mobile;
		}

		public String getStore_address() {
			return store_address;
		}
	}

	/**
	 * A deduction on an order: code "1" balance, "2" points, anything else described by
	 * discount_desc.
	 */
	public static class Order_discount implements Serializable {
		/**
		 * A string, so compare it with equals("1") or equals("2"); a numeric comparison doesn't
		 * apply.
		 */
		private String discount_code;
		private String discount_desc;
		private long discount_amount;

		public String getDiscount_code() {
			return discount_code;
		}

		public String getDiscount_desc() {
			return discount_desc;
		}

		public long getDiscount_amount() {
			return discount_amount;
		}
	}

	/**
	 * One shipment of an order: the carrier, the tracking number and its tracking lines, newest
	 * first.
	 */
	public static class Delivery_info implements Serializable {
		private String delivery_company;
		private String delivery_code;
		private Delivery_trace[] trace_list;

		public String getDelivery_company() {
			return delivery_company;
		}

		public String getDelivery_code() {
			return delivery_code;
		}

		public Delivery_trace[] getTrace_list() {
			return trace_list;
		}
	}

	/**
	 * One tracking line of a shipment: when, and what happened.
	 */
	public static class Delivery_trace implements Serializable {
		/**
		 * Kept as the string that was sent and never parsed into a date.
		 */
		private String time;
		private String desc;

		public String getTime() {
			return time;
		}

		public String getDesc() {
			return desc;
		}
	}
}

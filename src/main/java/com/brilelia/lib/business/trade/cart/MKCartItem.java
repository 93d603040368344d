/*
 * Serializable bean for one cart line: ids, name, prices kept as strings, quantity, sale window,
 * SKU text, chosen services and an optional activity group. Most members only store and return a
 * field, but four read methods derive a value. isSaleSet and peekIsHigo compare item_type and
 * higo_mark with fixed numbers. getSku_snapshot falls back to item_sku_desc, and getService_list
 * builds an empty list on first read. ActivityInfo holds a list of other MKCartItem objects under
 * one activity uid, so cart items can nest inside each other's activity_info.
 */
package com.brilelia.lib.business.trade.cart;

import android.text.TextUtils;

import com.brilelia.lib.business.shared.HigoExtraInfo;
import com.brilelia.lib.business.shared.ItemService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MKCartItem implements Serializable {
    /**
     * Only this item_type value makes isSaleSet return true; the default 0 and every other value
     * read as not a sale set.
     */
    private static final int ITEM_TYPE_SALE_SET = 11;
    private String cart_item_uid;
    private String sku_uid;
    private String item_uid;
    private String item_name;
    private String seller_id;
    private String item_brand_id;
    private String category_id;
    private int item_type;
    private String icon_url;
    private String delivery_type;
    /**
     * All three prices are strings and nothing here parses or compares them, so callers must
     * convert before doing any arithmetic.
     */
    private String market_price;
    private String promotion_price;
    private String wireless_price;
    /**
     * Quantity of this line; the setter takes any int, including zero or negative values.
     */
    private int number;
    /**
     * Sale window bounds are kept as raw strings and are not checked against each other here.
     */
    private String sale_begin;
    private String sale_end;
    private String item_sku_desc;
    private boolean isGift = false;   //非接口字段，用于标记赠品
    /**
     * Read through getSku_snapshot, which does not return this field when it is null or empty.
     */
    private String sku_snapshot;
    private List<ItemService> service_list;      // 商品选择的增值服务信息
    private HigoExtraInfo higo_extra_info;
    /**
     * Only the value 1 makes peekIsHigo true; any other value, including the default 0, means
     * false.
     */
    private int higo_mark;
    /**
     * Null unless set, so callers must check it before reading the activity's uid or item list.
     */
    private ActivityInfo activity_info;
    private int virtual_mark;

    public String getItem_sku_desc() {
        return item_sku_desc;
    }

    public void setItem_sku_desc(String item_sku_desc) {
        this.item_sku_desc = item_sku_desc;
    }

    public String getCart_item_uid() {
        return cart_item_uid;
    }

    public void setCart_item_uid(String cart_item_uid) {
        this.cart_item_uid = cart_item_uid;
    }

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

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getItem_brand_id() {
        return item_brand_id;
    }

    public void setItem_brand_id(String item_brand_id) {
        this.item_brand_id = item_brand_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(String wireless_price) {
        this.wireless_price = wireless_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSale_begin() {
        return sale_begin;
    }

    public void setSale_begin(String sale_begin) {
        this.sale_begin = sale_begin;
    }

    public String getSale_end() {
        return sale_end;
    }

    public void setSale_end(String sale_end) {
        this.sale_end = sale_end;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setGift(boolean isGift) {
        this.isGift = isGift;
    }

    public ActivityInfo getActivity_info() {
        return activity_info;
    }

    public void setActivity_info(ActivityInfo activity_info) {
        this.activity_info = activity_info;
    }

    /**
     * Derived on each call from item_type, so a later setItem_type changes the result with no
     * cached state.
     */
    public boolean isSaleSet() {
        return this.item_type == ITEM_TYPE_SALE_SET;
    }

    public String getSku_snapshot() {
        // TextUtils.isEmpty treats null and "" alike: with sku_snapshot null and item_sku_desc
        // "Red / M", this returns "Red / M". When both are empty it returns item_sku_desc, which
        // may itself be null.
        return TextUtils.isEmpty(sku_snapshot) ? item_sku_desc : sku_snapshot;
    }

    public void setSku_snapshot(String sku_snapshot) {
        this.sku_snapshot = sku_snapshot;
    }

    public List<ItemService> getService_list() {
        // The new list is stored in the field, so later calls return the same instance and items a
        // caller adds stay on this object. After setService_list(null), the next read creates a
        // fresh empty list.
        if (service_list == null) {
            service_list = new ArrayList<>();
        }
        return service_list;
    }

    public void setService_list(List<ItemService> service_list) {
        this.service_list = service_list;
    }

    public int getHigo_mark() {
        return higo_mark;
    }

    public void setHigo_mark(int higo_mark) {
        this.higo_mark = higo_mark;
    }

    public HigoExtraInfo getHigo_extra_info() {
        return higo_extra_info;
    }

    public void setHigo_extra_info(HigoExtraInfo higo_extra_info) {
        this.higo_extra_info = higo_extra_info;
    }

    /**
     * Reads higo_mark on every call; setHigo_mark(1) switches the result to true at once.
     */
    public boolean peekIsHigo() {
        return this.higo_mark == 1;
    }

    public void setVirtual_mark(int virtual_mark) {
        this.virtual_mark = virtual_mark;
    }

    public int getVirtual_mark() {
        return virtual_mark;
    }

    /**
     * Groups cart items under one activity uid; its items are full MKCartItem objects, each of
     * which may carry an activity_info of its own.
     */
    public static class ActivityInfo implements Serializable {
        private String activity_uid;
        /**
         * Starts as an empty list, but setItem_list stores whatever it is given, null included.
         */
        private List<MKCartItem> item_list = new ArrayList<MKCartItem>();

        public String getActivity_uid() {
            return activity_uid;
        }

        public void setActivity_uid(String activity_uid) {
            this.activity_uid = activity_uid;
        }

        public List<MKCartItem> getItem_list() {
            return item_list;
        }

        public void setItem_list(List<MKCartItem> item_list) {
            this.item_list = item_list;
        }
    }
}

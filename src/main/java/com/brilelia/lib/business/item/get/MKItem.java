/*
 * Serializable data holder describing one item: identity, seller and category, prices, sale window
 * and quantity limits, images, SKU and property arrays, labels, services, discounts, shop, brand
 * and HIGO extras. Every field is private and is reached through a plain getter and setter. These
 * store or return the reference as given, so arrays and lists are shared with the caller rather
 * than copied. The ITEM_TYPE_ int constants are type codes of the kind stored in item_type.
 * peekIsHigo is the one method that derives a value, and it does so from higo_mark.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.shared.HigoExtraInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable means Java serialization writes every non-transient field, so any
 * object placed in the array, list or object fields must itself be serializable or writing the
 * item fails.
 */
public class MKItem implements Serializable {
    public static final int ITEM_VIRTUAL = 1;
    /**
     * Held as the String "1" rather than an int, so comparisons against it need equals; reference
     * comparison with == can fail for equal text built at run time.
     */
    public static final String SUPPORT_STORE = "1";

    /**
     * 拼团商品
     */
    public static final int ITEM_TYPE_GROUP_BUY = 14;
    /**
     * 竞拍商品
     */
    public static final int ITEM_TYPE_AUCTION = 15;
    /**
     * 竞拍保证金商品
     */
    public static final int ITEM_TYPE_AUCTION_DEPOSIT = 16;
    /**
     * 抽奖商品
     */
    public static final int ITEM_TYPE_LOTTERY = 18;
    /**
     * 秒杀商品
     */
    public static final int ITEM_TYPE_SECKILL = 13;
    /**
     * The item-type codes above are neither contiguous nor in declaration order (13 is declared
     * last and 17 is absent), so code must match exact values rather than ranges.
     */
    private MKItemImage[] item_image_list;
    private long category_id;
    private String delivery_type;
    private long market_price;
    private long seller_id;
    private String desc_url;
    /**
     * These flags default to false until set. Their setters drop the is prefix
     * (setCollectionAllowEdit), while the getters keep it (isCollectionAllowEdit), which matters
     * to anything that maps properties by accessor name.
     */
    private boolean isCollectionAllowEdit;
    private boolean isCollectionSelect;

    private boolean isHistoryAllowEdit;
    private boolean isHistorySelect;
    
    private String item_name;
    private MKItemBizProperty[] biz_property_list;
    /**
     * market_price, wireless_price and promotion_price are separate long values; nothing in this
     * class derives one from another or checks their order.
     */
    private long wireless_price;
    private MKItemSkuProperty[] sku_property_list;
    private long promotion_price;
    private String icon_url;
    private String item_uid;
    /**
     * sale_begin and sale_end are kept as text, while sales_remain_time is a long; this class
     * parses neither form.
     */
    private String sale_end;
    private MKItemSku[] item_sku_list;
    private String sale_begin;
    /**
     * The setters accept sale_min_num and sale_max_num independently; nothing here keeps the
     * minimum at or below the maximum, and both read 0 when never set.
     */
    private long sale_min_num;
    private long sale_max_num;
    /**
     * Any int is accepted as given; an unset status reads as 0.
     */
    private int status;
    private String supply_base;

    private int limit_buy_count;
    /**
     * 虚拟商品标记
     */
    private int virtual_mark;
    /**
     * 商品标签列表
     */
    private List<MKItemLabel> item_label_list;
    /**
     * 附加服务列表
     */
    private List<MKAddedServiceType> service_type_list;
    /**
     * 商品属性列表
     */
    private MKItemProperty[] item_property_list;
    /**
     * 商品额外信息
     */
    private MKItemExtraInfo item_extra_info;
    /**
     * 商品优惠信息
     */
    private MKItemDiscountInfo[] discount_info_list;
    /**
     * 商品图标
     */
    private String corner_icon_url;
    /**
     * 店铺信息
     */
    private MKItemShopInfo shop_info;
    /**
     * 商品类型
     *
     * @see ItemTypeDef
     */
    private int item_type;

    private MKItemBrand item_brand;

    /**
     * 剩余开卖时间
     */
    private long sales_remain_time;

    /**
     * Read by peekIsHigo, which treats only the value 1 as set.
     */
    private int higo_mark;

    private HigoExtraInfo higo_extra_info;

    public MKItemShopInfo getShop_info() {
        return shop_info;
    }

    public void setShop_info(MKItemShopInfo shop_info) {
        this.shop_info = shop_info;
    }

    public List<MKItemLabel> getItem_label_list() {
        return item_label_list;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getItem_label_list.
     */
    public void setItem_label_list(List<MKItemLabel> item_label_list) {
        this.item_label_list = item_label_list;
    }

    public List<MKAddedServiceType> getService_type_list() {
        return service_type_list;
    }

    public int getVirtual_mark() {
        return virtual_mark;
    }

    public void setVirtual_mark(int virtual_mark) {
        this.virtual_mark = virtual_mark;
    }

    public void setService_type_list(List<MKAddedServiceType> service_type_list) {
        this.service_type_list = service_type_list;
    }

    public MKItemExtraInfo getItem_extra_info() {
        return item_extra_info;
    }

    public void setItem_extra_info(MKItemExtraInfo item_extra_info) {
        this.item_extra_info = item_extra_info;
    }

    public MKItemDiscountInfo[] getDiscount_info_list() {
        return discount_info_list;
    }

    public void setDiscount_info_list(MKItemDiscountInfo[] discount_info_list) {
        this.discount_info_list = discount_info_list;
    }

    public int getLimit_buy_count() {
        return limit_buy_count;
    }

    public void setLimit_buy_count(int limit_buy_count) {
        this.limit_buy_count = limit_buy_count;
    }

    public String getCorner_icon_url() {
        return corner_icon_url;
    }

    public void setCorner_icon_url(String corner_icon_url) {
        this.corner_icon_url = corner_icon_url;
    }

    public String getSupply_base() {
        return supply_base;
    }

    public void setSupply_base(String supply_base) {
        this.supply_base = supply_base;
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

    public long getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(long seller_id) {
        this.seller_id = seller_id;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public int getItem_type() {
        return item_type;
    }

    /**
     * The value is stored as given; nothing in this method rejects an int outside the ITEM_TYPE_
     * codes, for example 17.
     */
    public void setItem_type(@ItemTypeDef int item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public long getMarket_price() {
        return market_price;
    }

    public void setMarket_price(long market_price) {
        this.market_price = market_price;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(long wireless_price) {
        this.wireless_price = wireless_price;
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

    public long getSale_min_num() {
        return sale_min_num;
    }

    public void setSale_min_num(long sale_min_num) {
        this.sale_min_num = sale_min_num;
    }

    public long getSale_max_num() {
        return sale_max_num;
    }

    public void setSale_max_num(long sale_max_num) {
        this.sale_max_num = sale_max_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored array itself, so writing to an element changes this item too; the result
     * is null when the array was never set.
     */
    public MKItemImage[] getItem_image_list() {
        return item_image_list;
    }

    public void setItem_image_list(MKItemImage[] item_image_list) {
        this.item_image_list = item_image_list;
    }

    public long getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(long promotion_price) {
        this.promotion_price = promotion_price;
    }

    public MKItemSku[] getItem_sku_list() {
        return item_sku_list;
    }

    public void setItem_sku_list(MKItemSku[] item_sku_list) {
        this.item_sku_list = item_sku_list;
    }

    public boolean isCollectionAllowEdit() {
        return isCollectionAllowEdit;
    }

    public void setCollectionAllowEdit(boolean isCollectionAllowEdit) {
        this.isCollectionAllowEdit = isCollectionAllowEdit;
    }

    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }

    public void setSku_property_list(MKItemSkuProperty[] sku_property_list) {
        this.sku_property_list = sku_property_list;
    }

    public MKItemProperty[] getItem_property_list() {
        return item_property_list;
    }

    public void setItem_property_list(MKItemProperty[] item_property_list) {
        this.item_property_list = item_property_list;
    }

    public MKItemBizProperty[] getBiz_property_list() {
        return biz_property_list;
    }

    public void setBiz_property_list(MKItemBizProperty[] biz_property_list) {
        this.biz_property_list = biz_property_list;
    }

    public MKItemBrand getItem_brand() {
        return item_brand;
    }

    public void setItem_brand(MKItemBrand item_brand) {
        this.item_brand = item_brand;
    }

    public boolean isCollectionSelect() {
        return isCollectionSelect;
    }

    public void setCollectionSelect(boolean isCollectionSelect) {
        this.isCollectionSelect = isCollectionSelect;
    }

    public boolean isHistoryAllowEdit() {
        return isHistoryAllowEdit;
    }

    public void setHistoryAllowEdit(boolean isHistoryAllowEdit) {
        this.isHistoryAllowEdit = isHistoryAllowEdit;
    }

    public boolean isHistorySelect() {
        return isHistorySelect;
    }

    public void setHistorySelect(boolean isHistorySelect) {
        this.isHistorySelect = isHistorySelect;
    }

    public long getSales_remain_time() {
        return sales_remain_time;
    }

    public void setSales_remain_time(long sales_remain_time) {
        this.sales_remain_time = sales_remain_time;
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
     * A mark of 1 returns true, while the default 0 or any other value such as 2 returns false;
     * higo_extra_info is not consulted.
     */
    public boolean peekIsHigo() {
        return higo_mark == 1;
    }

}

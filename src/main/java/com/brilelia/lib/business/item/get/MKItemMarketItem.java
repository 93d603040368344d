/*
 * Serializable data holder for one purchased line: seller, unit and total price, quantity, item
 * and SKU identifiers, name, icon, type, SKU snapshot, added services and two display flags.
 * Several fields are public and also have getters and setters, so callers may read or write either
 * way with the same effect. No method computes anything; each accessor stores or returns the value
 * as given.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.shared.HigoExtraInfo;

import java.io.Serializable;
import java.util.List;

public class MKItemMarketItem implements Serializable {
    public long seller_id;
    public long unit_price;
    public long total_price;
    /**
     * total_price is stored apart from unit_price and number. For example, setting unit_price to
     * 500 and number to 3 leaves total_price at whatever was last set (0 by default), not 1500.
     */
    public long number;

    //跨境商品 HIGO
    private HigoExtraInfo higo_extra_info;

    private String icon_url;

    public String item_uid;
    public String item_sku_uid;
    /** 商品名称 */
    public String item_name;
    /** 商品类型 */
    private int item_type;

    public String sku_snapshot;

    /**
     * 附加服务列表
     */
    private List<MkAddedService> service_list;

    /**
     * 在qsc_process_order中是否忽略
     */
    private boolean isIgnoredOnProcessOrder = false;

    /**
     * 在确认单中是否展示, 默认值为true
     */
    private boolean showInSettlement = true;

    /**
     * A new object starts at true, so the line is shown in settlement unless
     * setShowInSettlement(false) is called.
     */
    public boolean isShowInSettlement() {
        return showInSettlement;
    }

    public void setShowInSettlement(boolean showInSettlement) {
        this.showInSettlement = showInSettlement;
    }

    /**
     * Returns false for a freshly built object; only setIgnoredOnProcessOrder changes it.
     */
    public boolean isIgnoredOnProcessOrder() {
        return isIgnoredOnProcessOrder;
    }

    public void setIgnoredOnProcessOrder(boolean ignoredOnProcessOrder) {
        isIgnoredOnProcessOrder = ignoredOnProcessOrder;
    }

    public long getTotal_price() {
        return total_price;
    }

    public void setTotal_price(long total_price) {
        this.total_price = total_price;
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

    /**
     * Returns the stored list reference itself, or null if it was never set, so callers that add
     * services change this line's list.
     */
    public List<MkAddedService> getService_list() {
        return service_list;
    }

    public void setService_list(List<MkAddedService> service_list) {
        this.service_list = service_list;
    }

    public String getItem_sku_uid() {
        return item_sku_uid;
    }

    public void setItem_sku_uid(String item_sku_uid) {
        this.item_sku_uid = item_sku_uid;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public void setItem_uid(String item_uid) {
        this.item_uid = item_uid;
    }

    public long getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(long seller_id) {
        this.seller_id = seller_id;
    }

    public long getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(long unit_price) {
        this.unit_price = unit_price;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getSku_snapshot() {
        return sku_snapshot;
    }

    public void setSku_snapshot(String sku_snapshot) {
        this.sku_snapshot = sku_snapshot;
    }

    public HigoExtraInfo getHigo_extra_info() {
        return higo_extra_info;
    }

    public void setHigo_extra_info(HigoExtraInfo higo_extra_info) {
        this.higo_extra_info = higo_extra_info;
    }
}

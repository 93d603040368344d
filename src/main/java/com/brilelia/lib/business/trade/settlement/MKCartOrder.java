/*
 * Write-only request model: callers fill it through setters, and the JSON writer reads the fields
 * by name, so renaming a field changes what is sent. ActivityInfo holds further MKCartOrder lines,
 * so one line can carry a tree of lines.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.shared.ItemService;

import java.io.Serializable;
import java.util.List;

/**
 * One line sent to the settlement, coupon and barter endpoints (as JSON, by field name): the SKU,
 * its quantity and type, the chosen services and, for a sale set or a barter target, the activity
 * with the lines it belongs to. Built by MKModelTransfer.
 */
public class MKCartOrder implements Serializable {
    private String sku_uid;
    private int number;
    private int item_type;
    private List<ItemService> service_list;
    private ActivityInfo activity_info;

    public void setSku_uid(String sku_uid) {
        this.sku_uid = sku_uid;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public void setService_list(List<ItemService> service_list) {
        this.service_list = service_list;
    }

    public void setActivity_info(ActivityInfo activity_info) {
        this.activity_info = activity_info;
    }

    /**
     * Serializable like its parent because it holds MKCartOrder lists.
     */
    public static class ActivityInfo implements Serializable {
        private String activity_uid;
        /**
         * Recursive: each nested line is a full MKCartOrder with its own SKU, number, services and
         * possibly its own activity_info.
         */
        private List<MKCartOrder> item_list;

        public void setActivity_uid(String activity_uid) {
            this.activity_uid = activity_uid;
        }

        public void setItem_list(List<MKCartOrder> item_list) {
            this.item_list = item_list;
        }
    }
}

/*
 * Browsing-history entry built from four strings. The getters keep the snake_case names of the
 * fields, and the two flags are the only mutable state.
 */
package com.lorbefen.mall.model;

/**
 * One browsing-history entry, stored as its JSON. The edit and select flags are screen state
 * only: they are transient, so an item serialises the same whatever its flags.
 */
public class HistoryItem {
    /**
     * When the item is serialised by field, these names are the JSON keys. Renaming one changes
     * the stored form and stops older entries from reading back into it.
     */
    private String icon_url;
    private String item_name;
    private String price;
    private String item_uid;
    private transient boolean historyAllowEdit;
    private transient boolean historySelect;

    /**
     * Both flags start false, so a new item is neither in edit mode nor selected.
     */
    public HistoryItem(String iconUrl, String itemName, String price, String itemUid) {
        this.icon_url = iconUrl;
        this.item_name = itemName;
        this.price = price;
        this.item_uid = itemUid;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getItem_name() {
        return item_name;
    }

    /**
     * The wireless price in fen, as a string.
     */
    public String getPrice() {
        return price;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public boolean isHistoryAllowEdit() {
        return historyAllowEdit;
    }

    public void setHistoryAllowEdit(boolean historyAllowEdit) {
        this.historyAllowEdit = historyAllowEdit;
    }

    public boolean isHistorySelect() {
        return historySelect;
    }

    public void setHistorySelect(boolean historySelect) {
        this.historySelect = historySelect;
    }
}

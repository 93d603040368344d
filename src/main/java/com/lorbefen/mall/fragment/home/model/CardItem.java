/*
 * Read-only holder with no setters, so its fields are filled by name from the component's JSON
 * value. itemList stays null unless it is filled.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * Value of a "card" component: {"type":..,"needBorder":..,"itemList":[...]}.
 */
public class CardItem {
    private String type;
    private boolean needBorder;
    private Product[] itemList;

    public String getType() {
        return type;
    }

    public boolean isNeedBorder() {
        return needBorder;
    }

    public Product[] getItemList() {
        return itemList;
    }
}

/*
 * Contract a wheel reads to size itself and to label each position.
 */
package com.lorbefen.mall.custom.wheel.adapters;

/**
 * Items shown by a WheelView: their count and the text of each.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}

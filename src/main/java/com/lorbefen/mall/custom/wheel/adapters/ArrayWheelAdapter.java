/*
 * Adapts a plain array to WheelViewAdapter so a wheel can show its elements as text; the context
 * argument is not kept.
 */
package com.lorbefen.mall.custom.wheel.adapters;

import android.content.Context;

/**
 * Wheel items from an array, shown with their toString(); a null array gives an empty wheel.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // The index must lie in 0..getItemsCount()-1, and a null element gives null text rather
        // than the string "null".
        T item = items[index];
        return item == null ? null : item.toString();
    }
}

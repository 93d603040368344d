/*
 * Immutable row model: the title and the drawable resource id are fixed at construction and never
 * change.
 */
package com.lorbefen.mall.model;

/**
 * One row of the settings list: its title and icon drawable.
 */
public class Setting {
    private String title;
    private int iconRes;

    public Setting(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}

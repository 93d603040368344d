/*
 * Read-only holder filled by field name. Each line reuses ComponentItemData, so a line carries
 * text, an image and a link.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * Value of a "marquee" component: a label image URL and the lines that scroll past.
 */
public class MarqueeItem {
    private String label;
    private ComponentItemData[] itemList;

    public String getLabel() {
        return label;
    }

    public ComponentItemData[] getItemList() {
        return itemList;
    }
}

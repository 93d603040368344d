/*
 * Holds one property name/value pair of a SKU. Unlike the parsed read-only models, it has setters,
 * so client code can build or edit pairs and toggle the selected flag itself.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A property name and value, such as "颜色" / "红色". selected is a client-side flag only.
 */
public class MKItemSkuProperty implements Serializable {
    private String name;
    private String value;
    /**
     * Stays false until setSelected is called; server data never sets it.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

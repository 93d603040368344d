/*
 * Holds only valueType, read-only. Each subclass adds a typed value field of its own.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * Base of the home page component models: each JSON component has a "valueType" and a "value",
 * and the subclasses declare the value.
 */
public class HomeItemDTO {
    private String valueType;

    public String getValueType() {
        return valueType;
    }
}

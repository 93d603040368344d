/*
 * Holds one DividerLineValue as the value of this HomeItemDTO subtype, with plain accessors.
 */
package com.lorbefen.mall.fragment.home.model;

public class DividerLineValue2 extends HomeItemDTO {
    private DividerLineValue value;

    public DividerLineValue getValue() {
        return value;
    }

    public void setValue(DividerLineValue value) {
        this.value = value;
    }
}

/*
 * Holds one ComponentTitleData as the value of this HomeItemDTO subtype, with a plain getter and
 * setter.
 */
package com.lorbefen.mall.fragment.home.model;

public class ComponentTitleData2 extends HomeItemDTO {

    private ComponentTitleData value;

    public ComponentTitleData getValue() {
        return value;
    }

    public void setValue(ComponentTitleData value) {
        this.value = value;
    }
}

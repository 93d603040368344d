/*
 * Holds an array of ComponentItemData as this HomeItemDTO's value; the setter stores the array as
 * given and the getter returns that same array.
 */
package com.lorbefen.mall.fragment.home.model;

public class ComponentItem extends HomeItemDTO {
	private ComponentItemData[] value;

	public ComponentItemData[] getValue() {
		return value;
	}

	public void setValue(ComponentItemData[] value) {
		this.value = value;
	}
}

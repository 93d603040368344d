/*
 * Holds one MarqueeItem as the value of this HomeItemDTO subtype.
 */
package com.lorbefen.mall.fragment.home.model;

public class MarqueeItem2 extends HomeItemDTO {
	private MarqueeItem value;

	public MarqueeItem getValue() {
		return value;
	}

	public void setValue(MarqueeItem value) {
		this.value = value;
	}
}

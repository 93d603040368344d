/*
 * Holds one CardItem as the value carried by this HomeItemDTO subtype.
 */
package com.lorbefen.mall.fragment.home.model;

public class CardItem2 extends HomeItemDTO {
	private CardItem value;

	public CardItem getValue() {
		return value;
	}

	public void setValue(CardItem value) {
		this.value = value;
	}
}

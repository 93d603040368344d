package com.brilelia.lib.business.trade.cart;

/**
 * Reply of CART_BARTER_ITEM_LIST: the barter activities, with their target items, open to the
 * chosen items, in the data that CART_DISCOUNT_INFO_LIST answers with.
 */
public class MKCartBarterItemListResponse extends MKCartDiscountInfoListResponse {
}

/*
 * Empty type with no fields or behaviour of its own.
 */
package com.lorbefen.mall.adapter.shop.pojo;

public class ShopBottomAllItemDTO {
}

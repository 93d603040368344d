/*
 * HomeItemDTO subclass for the single-product row. Its nested Value mirrors the JSON value object,
 * and productType is kept as the string it arrives as.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * A "product" row holding one product: {"productType":"1","product":{...}}.
 */
public class ProductValue1 extends HomeItemDTO {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String productType;
        private Product product;

        public String getProductType() {
            return productType;
        }

        public Product getProduct() {
            return product;
        }
    }
}

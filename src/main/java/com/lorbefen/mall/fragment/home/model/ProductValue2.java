/*
 * HomeItemDTO subclass for the multi-product row. The class enforces no length on productList, so
 * the array may be null or hold any number of entries.
 */
package com.lorbefen.mall.fragment.home.model;

/**
 * A "product" row holding up to two products: {"productType":"2","productList":[...]}.
 */
public class ProductValue2 extends HomeItemDTO {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String productType;
        private Product[] productList;

        public String getProductType() {
            return productType;
        }

        public Product[] getProductList() {
            return productList;
        }
    }
}

/*
 * JSCallParam subclass that adds the nested data object. ratio is a float and reads 0 when it is
 * not filled.
 */
package com.lorbefen.mall.listeners.js.pojo;

/**
 * Photo upload call parameter: {"data":{"ratio":..}}. A ratio of 0 means no crop.
 */
public class JSUploadParam extends JSCallParam {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private float ratio;

        public float getRatio() {
            return ratio;
        }
    }
}

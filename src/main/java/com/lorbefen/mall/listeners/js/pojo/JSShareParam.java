/*
 * Extends the call parameters with a nested Data payload of plain strings: share title,
 * description, link, image, copy text and a cached image URL, each with a getter and a setter.
 */
package com.lorbefen.mall.listeners.js.pojo;

public class JSShareParam extends JSCallParam {
    /**
     * This class has a getter but no setter for the field, so getData returns null until the field
     * is assigned some other way.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Data is a non-static inner class, so creating an instance needs an enclosing JSShareParam;
     * its fields start null and change only through their setters.
     */
    public class Data {
        private String app_share_title;
        private String app_share_desc;
        private String app_share_url;
        private String app_share_image;
        private String app_copy_text;
        private String cache_image_url;

        public String getApp_share_title() {
            return app_share_title;
        }

        public void setApp_share_title(String app_share_title) {
            this.app_share_title = app_share_title;
        }

        public String getApp_share_desc() {
            return app_share_desc;
        }

        public void setApp_share_desc(String app_share_desc) {
            this.app_share_desc = app_share_desc;
        }

        public String getApp_share_url() {
            return app_share_url;
        }

        public void setApp_share_url(String app_share_url) {
            this.app_share_url = app_share_url;
        }

        public String getApp_share_image() {
            return app_share_image;
        }

        public void setApp_share_image(String app_share_image) {
            this.app_share_image = app_share_image;
        }

        public String getApp_copy_text() {
            return app_copy_text;
        }

        public void setApp_copy_text(String app_copy_text) {
            this.app_copy_text = app_copy_text;
        }

        public String getCache_image_url() {
            return cache_image_url;
        }

        public void setCache_image_url(String cache_image_url) {
            this.cache_image_url = cache_image_url;
        }
    }
}

/*
 * Holds the fields of one share, filled through Builder and read by WeChatShare and SinaShare; a
 * field the builder never set stays null.
 */
package com.brilelia.lib.share.model;

/**
 * What a share sends: a link (url) with a title, a text and a local image file (imageUrl) as its
 * thumbnail. The type is kept as given; the app only shares web pages (type 5).
 */
public class ShareContent {

    private int type;
    private String url;
    private String imageUrl;
    private String title;
    private String text;

    /**
     * Private, so instances come only from Builder.
     */
    private ShareContent() {
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public static class Builder {

        /**
         * Builder fills this one instance in place and build returns it without copying, so a
         * setter called after build changes the object already handed out, and two builds return
         * the same object.
         */
        private final ShareContent content = new ShareContent();

        public Builder type(int type) {
            content.type = type;
            return this;
        }

        public Builder url(String url) {
            content.url = url;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder title(String title) {
            content.title = title;
            return this;
        }

        public Builder text(String text) {
            content.text = text;
            return this;
        }

        public ShareContent build() {
            return content;
        }
    }
}

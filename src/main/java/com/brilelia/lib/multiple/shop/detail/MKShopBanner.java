/*
 * Read-only banner model filled from the reply. Check target_url for null or empty before opening
 * it.
 */
package com.brilelia.lib.multiple.shop.detail;

/**
 * One picture of a shop's rotating banner: the image and the link a tap opens (may be empty).
 */
public class MKShopBanner {
    private String image_url;
    private String target_url;

    public String getImage_url() {
        return image_url;
    }

    public String getTarget_url() {
        return target_url;
    }
}

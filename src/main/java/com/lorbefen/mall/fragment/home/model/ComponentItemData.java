/*
 * Read-only entry shared by several home components. It is compared by value, so two entries
 * parsed from identical JSON count as the same item.
 */
package com.lorbefen.mall.fragment.home.model;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * One entry of an "imageBanner", "fourItemNav" or "image" component, or one marquee line.
 * Equal when all its fields are equal.
 */
public class ComponentItemData {
    private String imageUrl;
    private String text;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComponentItemData)) return false;
        ComponentItemData other = (ComponentItemData) o;
        // TextUtils.equals treats two nulls as equal, so entries that miss the same fields still
        // match.
        return TextUtils.equals(imageUrl, other.imageUrl)
                && TextUtils.equals(text, other.text)
                && TextUtils.equals(targetUrl, other.targetUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, in a fixed order, which keeps equal entries in
        // the same bucket. A null field hashes as 0.
        return Arrays.hashCode(new Object[]{imageUrl, text, targetUrl});
    }
}

/*
 * Read-only picture model; image_type is an int, so a missing type reads as 0, which is neither 1
 * nor 2.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * An item picture. image_type 1 is a main (banner) picture; 2 is used when there is no type 1.
 */
public class MKItemImage implements Serializable {
    private int image_type;
    private String image_url;

    public int getImage_type() {
        return image_type;
    }

    public String getImage_url() {
        return image_url;
    }
}

/*
 * Tab model whose fields have only getters, except link, which can also be set; the accessor
 * is_default() keeps the field's own name rather than a bean-style isIs_default.
 */
package com.brilelia.lib.business.home;

import java.io.Serializable;

/**
 * One tab of the server-set navigation bar. JSON keys are the field names; is_default is a JSON
 * boolean.
 */
public class MKTab implements Serializable {

    private String link;
    private String text;
    private String icon_selected;
    private String icon_unselected;
    private boolean is_default;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public String getIcon_selected() {
        return icon_selected;
    }

    public String getIcon_unselected() {
        return icon_unselected;
    }

    public boolean is_default() {
        return is_default;
    }
}

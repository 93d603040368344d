/*
 * Holds one service label of an item as parsed from the reply: its name, icon address and
 * description, each read through a getter with no setter.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * A service label of an item, shown in the label row and the "服务说明" dialog.
 */
public class MKItemLabel implements Serializable {
    private String label_name;
    private String icon_url;
    private String label_desc;

    public String getLabel_name() {
        return label_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getLabel_desc() {
        return label_desc;
    }
}

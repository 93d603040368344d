package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * An entry of MKItem.item_property_list. Nothing reads its content.
 */
public class MKItemProperty implements Serializable {
}

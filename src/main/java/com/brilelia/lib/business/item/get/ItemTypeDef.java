package com.brilelia.lib.business.item.get;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds an item type (the MKItem.ITEM_TYPE_* values among others).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ItemTypeDef {
}

package com.lorbefen.mall.model.cart.node;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the int index of a node within its parent's list (header, child or footer) in the
 * onChildNodeAdded / onChildNodeRemoved hooks.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ChildPosition {
}

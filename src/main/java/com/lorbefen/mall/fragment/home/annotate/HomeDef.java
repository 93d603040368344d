/*
 * Runtime annotation on a type that pairs a holder's row layout resource with one or more StyleDef
 * keys, so the pairing can be read by reflection.
 */
package com.lorbefen.mall.fragment.home.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a home holder class: the row layout it binds and the style keys it serves. Read at run
 * time by HomeAdapterHelper.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HomeDef {
    int layoutId();

    StyleDef[] styleDef();
}

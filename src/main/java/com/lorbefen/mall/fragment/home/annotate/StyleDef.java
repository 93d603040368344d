/*
 * Runtime annotation with no @Target, used as an element of HomeDef.styleDef. Since styleType
 * defaults to empty, the key is then the style alone.
 */
package com.lorbefen.mall.fragment.home.annotate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One style key of a home holder: the component's valueType plus an optional sub-type, joined
 * without a separator (e.g. "product" + "1").
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StyleDef {
    String style();

    String styleType() default "";
}

/*
 * Each @ViewInject field gets root.findViewById of the annotation's value, going from the object's
 * runtime class up to, but not including, Object. The Activity overload uses the window's decor
 * view as the root.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.view.View;

import com.lorbefen.mall.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of an object with views found by id. The fields of the runtime
 * class and of all its superclasses are filled, so a base class can inject for its subclasses.
 */
public class InjectUtils {

    public static void injectViews(Activity activity) {
        injectViews(activity, activity.getWindow().getDecorView());
    }

    public static void injectViews(Object target, View root) {
        // getDeclaredFields returns only one class's own fields, private ones included, so the
        // loop climbs the superclasses to reach inherited fields.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // Lets private fields be written; without it set would throw
                // IllegalAccessException for them.
                field.setAccessible(true);
                try {
                    // An id not found under root stores null in the field; a field whose type
                    // doesn't fit the found view makes set throw IllegalArgumentException, which
                    // is not caught here.
                    field.set(target, root.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

/*
 * Sets annotated fields by reflection, walking from the target's own class up through its
 * superclasses and stopping before Object.
 */
package com.github.calneto.android.common.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @InjectView fields of target, and of its superclasses, from view.
 */
public class InjectUtils {

    public static void inject(Object target, View view) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject == null) {
                    continue;
                }
                // Without this, field.set on a private field throws IllegalAccessException.
                field.setAccessible(true);
                try {
                    // When the view has no child with that id, findViewById returns null and the
                    // field is set to null without complaint.
                    field.set(target, view.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

// Stand-in for the ad-mediation SDK's reflection helper (Reflection).
package com.braleno.sdk.reflection;

import java.lang.reflect.Field;

public final class Reflection {
    private Reflection() {
    }

    public static Object getStaticField(String className, String fieldName) throws Throwable {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}

/*
 * Copies values between objects of unrelated classes by pairing public getters on the source with
 * public setters of the same property on the destination, all through reflection. For each getter
 * the setter is first looked up by exact parameter type, then by a scan that allows for boxing. A
 * failing getter or setter call aborts the copy with IllegalStateException, and properties already
 * copied stay in place.
 */
package com.lanravan.xzh.chat.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Copies bean properties between objects of different classes by property name.
 */
public final class SGWBeanUtil {

    private SGWBeanUtil() {
    }

    /**
     * For every public getter getXxx()/isXxx() of src with a public setter setXxx of a compatible
     * type on dest, dest.setXxx(src.getXxx()) is called. Properties only one side has are skipped.
     */
    public static void copyProperties(Object src, Object dest) {
        for (Method getter : src.getClass().getMethods()) {
            String name = getter.getName();
            String property;
            // For example, getName gives the property Name and looks for setName, and getIsOwner
            // gives IsOwner and looks for setIsOwner. getClass is left out because every object
            // has it, and a bare "get" is skipped.
            if (name.startsWith("get") && name.length() > 3 && !"getClass".equals(name)) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            // Only non-static methods without parameters count as getters, so getX(int) or a
            // static getX() is skipped.
            if (getter.getParameterTypes().length != 0 || Modifier.isStatic(getter.getModifiers())) {
                continue;
            }
            Method setter;
            try {
                setter = dest.getClass().getMethod("set" + property, getter.getReturnType());
            } catch (NoSuchMethodException e) {
                setter = findCompatibleSetter(dest.getClass(), "set" + property, getter.getReturnType());
                if (setter == null) {
                    continue;
                }
            }
            try {
                // A null from the getter is passed on as is. If the setter takes a primitive,
                // invoke then throws, and that surfaces as IllegalStateException.
                setter.invoke(dest, getter.invoke(src));
            } catch (Exception e) {
                throw new IllegalStateException("copy of property " + property + " failed", e);
            }
        }
    }

    private static Method findCompatibleSetter(Class<?> type, String name, Class<?> valueType) {
        Class<?> boxed = wrap(valueType);
        for (Method m : type.getMethods()) {
            // For example, an int getter matches setCount(Integer) or setCount(Number), since both
            // accept an Integer, but not setCount(long). If several overloads fit, the first in
            // getMethods order wins, and that order is unspecified.
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && wrap(m.getParameterTypes()[0]).isAssignableFrom(boxed)) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> c) {
        // void is returned unchanged, since Array.newInstance cannot create a void array.
        if (!c.isPrimitive() || c == void.class) {
            return c;
        }
        // Boxes a primitive class by reading element 0 of a new one-element array, which Array.get
        // returns as its wrapper. For int this gives an Integer 0, so the result is Integer.class.
        return Array.get(Array.newInstance(c, 1), 0).getClass();
    }
}

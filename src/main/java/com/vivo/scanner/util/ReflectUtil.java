/*
 * Small reflection helpers that look up a class, call a static method, or read a static field by
 * name.
 */
package com.vivo.scanner.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object invokeStatic(Class<?> clazz, String methodName,
                                      Class<?>[] parameterTypes, Object... values)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones;
        // setAccessible lets private members be reached.
        Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
        m.setAccessible(true);
        // The receiver is null because the method is static; anything the method throws arrives
        // wrapped in InvocationTargetException.
        return m.invoke(null, values);
    }

    public static Object getStaticField(Class<?> clazz, String name) throws
            IllegalAccessException, NoSuchFieldException {
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}

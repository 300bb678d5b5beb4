/*
 * Looks up public fields and methods by name through reflection, either on an instance's runtime
 * class or on a class named by a string. The field readers log any failure and return null, while
 * the method invokers pass exceptions on to the caller.
 */
package com.melsavio.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ReflectionUtils
 */
public class ReflectionUtils {

    public static Object getField(Object instance, String fieldName) {
        Object result = null;
        Class<?> cls = instance.getClass();
        try {
            Field field = cls.getField(fieldName);
            result = field.get(instance);
        } catch (Exception e) {
            Log.w("ReflectionUtils", "", e);
        }
        return result;
    }

    public static Object getStaticField(String clsName, String fieldName) {
        Object result = null;
        try {
            Class<?> cls = Class.forName(clsName);
            Field field = cls.getField(fieldName);
            // The object argument is ignored for a static field, so passing cls works.
            result = field.get(cls);
        } catch (Exception e) {
            Log.w("ReflectionUtils", "", e);
        }
        return result;
    }

    public static Object invokeMethod(Object instance, String methodName, Object[] params) throws Exception {
        Class<?> cls = instance.getClass();
        // Parameter types come from each argument's runtime class, so getMethod matches only those
        // exact types. For example, an Integer argument will not find a method declared with int,
        // and a null argument throws here.
        Class<?> paramsClass[] = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            paramsClass[i] = params[i].getClass();
        }

        Method method = cls.getMethod(methodName, paramsClass);
        return method.invoke(instance, params);
    }

    public static Object invokeStaticMethod(String clsName, String methodName, Object[] params) throws Exception {
        Class<?> cls = Class.forName(clsName);
        Class<?> paramsClass[] = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            paramsClass[i] = params[i].getClass();
        }

        Method method = cls.getMethod(methodName, paramsClass);
        // A null receiver is what Method.invoke takes for a static method.
        return method.invoke(null, params);
    }
}

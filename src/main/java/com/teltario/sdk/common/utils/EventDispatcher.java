package com.teltario.sdk.common.utils;

import com.teltario.sdk.event.SDKEventReceiver;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Calls the receiver's public handler method of the given name by reflection. A receiver that
 * does not declare the method simply does not get the event.
 */
public class EventDispatcher {

    public static void dispatch(SDKEventReceiver receiver, String value) {
        invoke(receiver, value, new Object[0]);
    }

    public static void dispatch(SDKEventReceiver receiver, String value, Object param) {
        invoke(receiver, value, new Object[]{param});
    }

    private static void invoke(SDKEventReceiver receiver, String value, Object[] args) {
        for (Method method : receiver.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(value) || types.length != args.length) {
                continue;
            }
            if (args.length == 1 && !wrap(types[0]).isInstance(args[0])) {
                continue;
            }
            try {
                // The receiver is often an anonymous (non-public) class.
                method.setAccessible(true);
                method.invoke(receiver, args);
            } catch (Exception e) {
                LogUtils2.logError("event " + value + " dispatch failed: " + e);
            }
            return;
        }
    }

    /** A primitive parameter is matched by its wrapper: Array.get boxes the element of such an array. */
    private static Class<?> wrap(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }
}

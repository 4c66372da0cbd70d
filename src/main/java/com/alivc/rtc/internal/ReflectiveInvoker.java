package com.alivc.rtc.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/** Builds an object through a declared constructor of any access that fits the arguments. */
public class ReflectiveInvoker {
    private final Class<?> type;
    private Object[] arguments = new Object[0];

    private ReflectiveInvoker(Class<?> type) {
        this.type = type;
    }

    public static ReflectiveInvoker forClass(Class<?> type) {
        return new ReflectiveInvoker(type);
    }

    public ReflectiveInvoker withArguments(Object... arguments) {
        this.arguments = arguments;
        return this;
    }

    /** Boxed arguments fit primitive parameters (a Long fits long). */
    public Object newInstance() throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (fits(constructor.getParameterTypes())) {
                constructor.setAccessible(true);
                // The first fitting constructor wins, in the unspecified order of
                // getDeclaredConstructors. If two overloads fit, either may be picked.
                return constructor.newInstance(arguments);
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no constructor for these arguments");
    }

    private boolean fits(Class<?>[] parameters) {
        // Lengths must match exactly. A varargs constructor needs its array passed as one
        // argument.
        if (parameters.length != arguments.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            // The element of a one-slot primitive array reads back as its wrapper (long -> Long).
            Class<?> boxed = parameters[i].isPrimitive() ? Array.get(Array.newInstance(parameters[i], 1), 0).getClass() : parameters[i];
            // A null argument fits any reference parameter, never a primitive. There is no
            // widening, so an Integer does not fit a long.
            if (arguments[i] == null ? parameters[i].isPrimitive() : !boxed.isInstance(arguments[i])) {
                return false;
            }
        }
        return true;
    }
}

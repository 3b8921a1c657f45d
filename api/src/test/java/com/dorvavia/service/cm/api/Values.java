package com.dorvavia.service.cm.api;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a value object of an api interface that answers each getter from the given pairs of
 * method name and value, whatever the arguments; other methods give 0, false or null.
 */
public final class Values {
    private Values() {}

    /**
     * Names and values must alternate; an odd count reads past the array end and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static <T> T of(Class<T> type, Object... namesAndValues) {
        Map<String, Object> values = new HashMap<String, Object>();

        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }

        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
                Class<?> returnType = method.getReturnType();

                // Matched by method name only, so overloads share one value, and the value must
                // fit the return type.
                if (values.containsKey(method.getName())) {
                    return values.get(method.getName());
                } else if (returnType == boolean.class) {
                    return false;
                } else if (returnType == int.class) {
                    return 0;
                } else if (returnType == long.class) {
                    return 0L;
                }

                // Object methods such as toString also land here, giving null.
                return null;
            }));
    }
}

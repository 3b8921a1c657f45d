package com.dorvavia.management;

/**
 * The status values of a service, and which of them mean that it is connected.
 */
public final class ServiceStatusUtil {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;

    private ServiceStatusUtil() {}

    /**
     * Only CONNECTED counts; DISCONNECTED and every other value do not.
     */
    public static boolean isConnected(int statusCode) {
        return statusCode == CONNECTED;
    }
}

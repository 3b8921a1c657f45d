package com.dorvavia.management;

/**
 * Told of each new status of a service, one of the values in ServiceStatusUtil.
 */
public interface StatusChangeListener {
    /**
     * The code is a ServiceStatusUtil value and can be tested with isConnected.
     */
    void statusChange(int newStatusCode);
}

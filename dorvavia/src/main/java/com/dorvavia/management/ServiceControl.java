package com.dorvavia.management;

/**
 * The control of a running service, handed in by the program that runs it; it tells its
 * listeners when the service's status changes.
 */
public interface ServiceControl {
    /**
     * Each added listener is told of every later status change.
     */
    void addStatusChangeListener(StatusChangeListener listener);
}

package com.dorvavia.management;

/**
 * How detailed a managed bean is: NORMAL beans are always shown, FINE ones only on request.
 */
public enum DetailLevel {
    NORMAL,
    /**
     * FINE comes after NORMAL in ordinal and compareTo order.
     */
    FINE
}

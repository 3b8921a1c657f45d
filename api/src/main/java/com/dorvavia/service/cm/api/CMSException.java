/*
 * Common view of CM exceptions: a numeric status code plus a message.
 */
package com.dorvavia.service.cm.api;

public interface CMSException {
    public int getStatusCode();

    public String getMessage();
}

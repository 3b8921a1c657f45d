package com.dorvavia.common.logging;

import java.util.logging.Logger;

/**
 * Gives each class its java.util.logging logger.
 */
public final class LogUtil {
    /**
     * RETAIN_CLASS_REFERENCE is required, since getCallerClass throws
     * UnsupportedOperationException without it.
     */
    private static final StackWalker WALKER =
        StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private LogUtil() {}

    /**
     * Returns the logger named after the class that calls this method.
     */
    public static Logger getLog() {
        return Logger.getLogger(WALKER.getCallerClass().getName());
    }
}

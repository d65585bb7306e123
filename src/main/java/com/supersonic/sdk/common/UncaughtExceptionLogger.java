package com.supersonic.sdk.common;

import com.supersonic.mediation.logger.BaseLogger;
import com.supersonic.mediation.logger.Logger;

/**
 * Logs what escapes an SDK thread instead of letting it go unseen.
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The throwable has already ended the thread; this only records it, under the thread's
        // name.
        Logger.getLogger().logException(BaseLogger.LogCategory.INTERNAL, "Uncaught exception in " + thread.getName(), e);
    }
}

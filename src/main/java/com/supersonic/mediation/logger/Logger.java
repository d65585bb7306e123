/*
 * Keeps one shared logger that hands each message to a list of outputs, each with its own name and
 * debug level. The console output, which writes to logcat, is built when the first caller asks for
 * the logger; the publisher and other outputs join later through addLogger. Each message is
 * written only by the outputs whose level it reaches, and outputs can be found by name to change
 * their level.
 */
package com.supersonic.mediation.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's one logger: sends each message to its outputs, starting with the "console" (logcat).
 */
public class Logger {

    /**
     * Created lazily under the class lock by getLogger and never replaced afterwards.
     */
    private static Logger instance;

    /**
     * Copy-on-write, so log can loop over the outputs while another thread adds one, without a
     * ConcurrentModificationException.
     */
    private final List<BaseLogger> loggers = new CopyOnWriteArrayList<BaseLogger>();

    private Logger(int debugLevel) {
        loggers.add(new BaseLogger("console", debugLevel) {
            @Override
            public void log(LogCategory category, String message, int level) {
                // Maps the SDK levels 0 to 3 onto the logcat priorities by index.
                int[] priorities = {Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR};
                // The level is clamped first, so 7 writes as an error (min(7, 3) = 3) and -2
                // writes as verbose (max(0, -2) = 0).
                Log.println(priorities[Math.max(0, Math.min(level, 3))], "Supersonic " + category, message);
            }
        });
    }

    /**
     * The level given to the first call sets the console's level.
     */
    public static synchronized Logger getLogger(int debugLevel) {
        if (instance == null) {
            // Later calls ignore their level; only this first one sets the console's.
            instance = new Logger(debugLevel);
        }
        return instance;
    }

    public static Logger getLogger() {
        // If this is the first call, the console is built at level 0 and writes every message.
        return getLogger(0);
    }

    public void addLogger(BaseLogger logger) {
        loggers.add(logger);
    }

    public void setLoggerDebugLevel(String loggerName, int debugLevel) {
        for (BaseLogger logger : loggers) {
            // Every output with that name is changed, not just the first one.
            if (logger.getName().equals(loggerName)) {
                logger.setDebugLevel(debugLevel);
            }
        }
    }

    public void log(BaseLogger.LogCategory category, String message, int level) {
        for (BaseLogger logger : loggers) {
            // For example, a level 2 warning reaches an output at level 1 but skips one at level
            // 3.
            if (level >= logger.getDebugLevel()) {
                logger.log(category, message, level);
            }
        }
    }

    public void logException(BaseLogger.LogCategory category, String message, Throwable e) {
        // Level 3 passes every output whose level is 3 or lower, and the stack trace goes into the
        // same message.
        log(category, message + ":" + Log.getStackTraceString(e), 3);
    }
}

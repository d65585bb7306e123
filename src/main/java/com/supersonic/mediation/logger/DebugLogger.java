package com.supersonic.mediation.logger;

/**
 * The publisher's log output: hands each message to the publisher's listener, if one is given.
 */
public class DebugLogger extends BaseLogger {

    public interface LogListener {
        void onLog(LogCategory category, String message, int level);
    }

    /**
     * With a null listener, messages are dropped.
     */
    private final LogListener listener;

    public DebugLogger(LogListener listener, int debugLevel) {
        // "publisher" is the name setLoggerDebugLevel uses to change this output's level.
        super("publisher", debugLevel);
        this.listener = listener;
    }

    @Override
    public void log(LogCategory category, String message, int level) {
        if (listener != null) {
            listener.onLog(category, message, level);
        }
    }
}

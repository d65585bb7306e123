package com.supersonic.mediation.logger;

/**
 * One log output, known by its name. Levels: 0 verbose, 1 info, 2 warning, 3 error; a message is
 * written when its level is at least the output's debug level.
 */
public abstract class BaseLogger {

    public enum LogCategory {API, INTERNAL}

    /**
     * Logger.setLoggerDebugLevel finds outputs by this name. Names need not be unique, and every
     * match gets the new level.
     */
    private final String name;
    private int debugLevel;

    public BaseLogger(String name, int debugLevel) {
        this.name = name;
        this.debugLevel = debugLevel;
    }

    public String getName() {
        return name;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    /**
     * Logger calls this only for messages at or above this output's debug level, so
     * implementations need not filter.
     */
    public abstract void log(LogCategory category, String message, int level);
}

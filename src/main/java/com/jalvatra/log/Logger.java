package com.jalvatra.log;

/**
 * Common interface for logging.
 * There are five levels of logging: verbose, debug, info, warning and error.
 **/
public interface Logger {
    /**
     * Log at verbose level.
     */
    void verbose();

    /**
     * Log at verbose level with Exception details.
     *
     * @param throwable exception to log
     */
    void verbose(Throwable throwable);

    /**
     * Log at verbose level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    void verbose(String message, Throwable throwable);

    /**
     * Log at debug level.
     */
    void debug();

    /**
     * Log at debug level with Exception details.
     *
     * @param throwable exception to log
     */
    void debug(Throwable throwable);

    /**
     * Log at debug level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    void debug(String message, Throwable throwable);

    /**
     * Log at info level.
     */
    void info();

    /**
     * Log at info level with Exception details.
     *
     * @param throwable exception to log
     */
    void info(Throwable throwable);

    /**
     * Log at info level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    void info(String message, Throwable throwable);

    /**
     * Log at warning level.
     */
    void warning();

    /**
     * Log at warning level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    void warning(String message, Throwable throwable);

    /**
     * Log at error level.
     */
    void error();

    /**
     * Log at warning level with Exception details.
     *
     * @param throwable exception to log
     */
    void warning(Throwable throwable);

    /**
     * Log at error level with Exception details.
     *
     * @param throwable exception to log
     */
    void error(Throwable throwable);

    /**
     * Log at error level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    void error(String message, Throwable throwable);
}

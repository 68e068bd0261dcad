package com.jalvatra.log;

/**
 * Simple static wrapper forwarding to the current {@link Logger}.
 *
 */
public final class Log2 {
    /**
     * Current {@link Logger} implementation instance.
     */
    private static Logger logger = new NoOpLogger();

    /**
     * Sets {@link Logger} implementation to use for logging.
     *
     * @param logger {@link Logger} implementation to use for logging.
     */
    public static final void setLogger(Logger logger) {
        // Replaces the logger for all later static calls. Passing null makes every later Log2 call
        // throw NullPointerException.
        Log2.logger = logger;
    }

    /**
     * Log at verbose level.
     */
    public static final void verbose() {
        // Each static method forwards to whichever logger is current at call time, so a setLogger
        // call takes effect on the next log call.
        logger.verbose();
    }

    /**
     * Log at verbose level with Exception details.
     *
     * @param throwable exception to log
     */
    public static final void verbose(Throwable throwable) {
        logger.verbose(throwable);
    }

    /**
     * Log at debug level.
     */
    public static final void debug() {
        // Until setLogger is called, the default NoOpLogger discards everything.
        logger.debug();
    }

    /**
     * Log at verbose level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    public static final void verbose(String message, Throwable throwable) {
        logger.verbose(message, throwable);
    }

    /**
     * Log at info level.
     */
    public static final void info() {
        logger.info();
    }

    /**
     * Log at debug level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    public static final void debug(String message, Throwable throwable) {
        logger.debug(message, throwable);
    }

    /**
     * Log at warning level.
     */
    public static final void warning() {
        logger.warning();
    }

    /**
     * Log at debug level with Exception details.
     *
     * @param throwable exception to log
     */
    public static final void debug(Throwable throwable) {
        logger.debug(throwable);
    }

    /**
     * Log at info level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    public static final void info(String message, Throwable throwable) {
        logger.info(message, throwable);
    }

    /**
     * Log at error level.
     */
    public static final void error() {
        logger.error();
    }

    /**
     * Log at info level with Exception details.
     *
     * @param throwable exception to log
     */
    public static final void info(Throwable throwable) {
        logger.info(throwable);
    }

    /**
     * Log at warning level with description.
     *
     * @param message   log description
     * @param throwable exception to log
     */
    public static final void warning(String message, Throwable throwable) {
        // The field is a plain static with no synchronization, so a logger set on one thread may
        // not be seen at once by another.
        logger.warning(message, throwable);
    }

    public static final void warning(Throwable throwable) {
        logger.warning(throwable);
    }

    public static final void error(Throwable throwable) {
        logger.error(throwable);
    }

    public static final void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}

/*
 * Answers every Logger method with an empty body, so each call returns at once with no side
 * effect; Log2 starts with an instance of it until setLogger installs another logger.
 */
package com.jalvatra.log;

/**
 * {@link Logger} implementation that does not perform any logging. Log statements are ignored resulting in no
 * output whatsoever.
 *
 */
public final class NoOpLogger implements Logger {
    /**
     * No body reads its arguments, so null messages and throwables are accepted at every level,
     * unlike DebugLogger, whose throwable-only levels call toString on them.
     */
    @Override
    public final void verbose() {
    }

    @Override
    public final void verbose(Throwable throwable) {
    }

    @Override
    public final void debug() {
    }

    @Override
    public final void verbose(String message, Throwable throwable) {
    }

    @Override
    public final void info() {
    }

    @Override
    public final void debug(String message, Throwable throwable) {
    }

    @Override
    public final void warning() {
    }

    @Override
    public final void debug(Throwable throwable) {
    }

    @Override
    public final void info(String message, Throwable throwable) {
    }

    @Override
    public final void error() {
    }

    @Override
    public final void info(Throwable throwable) {
    }

    @Override
    public final void warning(String message, Throwable throwable) {
    }

    @Override
    public final void warning(Throwable throwable) {
    }

    @Override
    public final void error(Throwable throwable) {
    }

    @Override
    public final void error(String message, Throwable throwable) {
    }
}

/*
 * Implements each Logger level in one of three ways: the no-argument levels only read the clock,
 * the throwable-only levels go to printStackInfo, and the message-and-throwable levels go to
 * printMessage. Both helpers compute a timestamp and a text form of their input and then drop
 * them, so installing this logger through Log2.setLogger changes no output.
 */
package com.jalvatra.log;

import com.jalvatra.tags.Marker2;
import com.jalvatra.tags.MarkerImpl;

/**
 * Implementation of {@link Logger} that takes a timestamp and builds the log entry
 * without writing it anywhere.
 *
 */
public final class DebugLogger implements Logger {
    private Marker2 delegate = new MarkerImpl();

    /**
     * Forwards to the private byte constructor, which assigns delegate a new MarkerImpl after the
     * field initializer has already created one.
     */
    public DebugLogger() {
        this((byte) 0);
    }

    private DebugLogger(byte unused) {
        delegate = new MarkerImpl();
    }

    @Override
    public final void verbose() {
        System.currentTimeMillis();
    }

    @Override
    public final void verbose(Throwable throwable) {
        printStackInfo(throwable);
    }

    @Override
    public final void debug() {
        System.currentTimeMillis();
    }

    @Override
    public final void verbose(String message, Throwable throwable) {
        printMessage(message, throwable);
    }

    @Override
    public final void info() {
        System.currentTimeMillis();
    }

    @Override
    public final void debug(String message, Throwable throwable) {
        printMessage(message, throwable);
    }

    @Override
    public final void warning() {
        System.currentTimeMillis();
    }

    @Override
    public final void debug(Throwable throwable) {
        printStackInfo(throwable);
    }

    @Override
    public final void info(String message, Throwable throwable) {
        printMessage(message, throwable);
    }

    @Override
    public final void error() {
        System.currentTimeMillis();
    }

    @Override
    public final void info(Throwable throwable) {
        printStackInfo(throwable);
    }

    @Override
    public final void warning(String message, Throwable throwable) {
        printMessage(message, throwable);
    }

    @Override
    public final void warning(Throwable throwable) {
        printStackInfo(throwable);
    }

    @Override
    public final void error(Throwable throwable) {
        printStackInfo(throwable);
    }

    @Override
    public final void error(String message, Throwable throwable) {
        printMessage(message, throwable);
    }

    /**
     * Calls toString on the throwable directly, so a null throwable passed to any throwable-only
     * level throws NullPointerException here.
     */
    private static void printStackInfo(Throwable throwable) {
        System.currentTimeMillis();
        throwable.toString();
    }

    private static void printMessage(String message, Throwable throwable) {
        System.currentTimeMillis();
        // String.format renders null arguments as "null", so message "x" with a null throwable
        // gives "x e: null" instead of failing.
        String.format("%s e: %s", message, throwable);
    }
}

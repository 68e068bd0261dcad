/*
 * Integer constants naming the two media flags of a call; the private constructor prevents
 * instances.
 */
package com.jalvatra.calling;

/**
 * The media flags of a call set through CallRegistry.setCallFlag: our video started, the peer's
 * video accepted.
 */
public final class RequestType {
    public static final int VIDEO_STARTED = 1;
    public static final int VIDEO_ACCEPTED = 2;

    private RequestType() {
    }
}

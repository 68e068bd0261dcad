/*
 * Describes one call as the app sees it: its id, direction, invite state, error code, remote
 * address, hold state and connect time, and flags for whether video was requested, accepted and
 * started.
 */
package com.jalvatra.sip;

/**
 * One SIP call. Directions: 0 incoming, 1 outgoing, 2 push (parking). States follow the PJSIP
 * invite states 0..7 (IDLE, CALLING, INCOMING, EARLY, CONNECTING, CONFIRMED, DISCONNECTED,
 * TRANSFERING).
 */
public interface SipCall {

	int getCallId();

	int getDirection();

	int getState();

	void setState(int state);

	boolean isEarly();

	boolean isConfirmed();

	boolean isDisconnected();

	void setErrorCode(int errorCode);

	int getErrorCode();

	SipUri getRemoteUri();

	boolean isIncoming();

	boolean isOutbound();

	boolean isHeld();

	long getConnectTime();

	boolean isVideoRequested();

	void setVideoAccepted(boolean accepted);

	boolean isVideoAccepted();

	void setVideoStarted(boolean started);

	boolean isVideoStarted();
}

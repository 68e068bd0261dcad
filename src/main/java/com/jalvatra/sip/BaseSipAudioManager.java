/*
 * Abstract sound controls that the SIP layer drives: start and stop for ringing, ringback,
 * dialing, on-hold and beep tones, one-shot ringtones for a number or a group, the sent-SMS sound,
 * and a reset.
 */
package com.jalvatra.sip;

/** The tones and ringtones of calls and messages. */
public abstract class BaseSipAudioManager {

	public abstract void startRinging(SipUri user);

	public abstract void stopRinging();

	public abstract void stopRingback();

	public abstract void startDialingTone();

	public abstract void stopTone();

	public abstract void startOnHoldTone();

	public abstract void stopOnHoldTone();

	public abstract void playRingtone(String phoneNumber);

	public abstract void playRingtone(String phoneNumber, String groupId);

	public abstract void playSentSms();

	public abstract void reset();

	public abstract void playBeep();

	public abstract void startBeepTone();

	public abstract void stopBeepTone();
}

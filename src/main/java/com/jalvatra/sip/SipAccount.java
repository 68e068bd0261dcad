/*
 * Central contract for the SIP side of the app: the service lifecycle (initialize, shutdown),
 * registration and its status, the listener set, and getters for per-account helpers such as
 * sounds, messages, SMS, call monitor, voicemail, presence, TURN servers, contacts, avatars and
 * attachments. AbstractSipManager supplies the listener and registration parts.
 */
package com.jalvatra.sip;

import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.sip.MessageWaitingManager;
import unique.packagename.sip.SipAudioManager;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipMessagesManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.sip.SipSmsManager;

/**
 * The SIP account of the app: starts and stops the SIP service, registers, and hands out the
 * helpers bound to the account.
 */
public interface SipAccount {

	/** Starts the SIP service; false when started from the background (push). */
	void initialize(boolean foreground) throws SipException;

	void shutdown();

	void register() throws SipException;

	void unregister() throws SipException;

	void unregisterAll() throws SipException;

	/** Asks the service to register again with the current settings. */
	void reregister();

	/**
	 * AbstractSipManager acts only on true, telling every listener onStarted; false changes
	 * nothing there.
	 */
	void setEnabled(boolean enabled);

	/** Registers again when the account is enabled but not registered. */
	void ensureRunning();

	boolean isPushMode();

	/**
	 * AbstractSipManager answers true only while the last reported status is 200.
	 */
	boolean isRegistered();

	boolean isRegistering();

	int getRegistrationStatus();

	void addListener(SipListener listener);

	void removeListener(SipListener listener);

	SipAudioManager getNotificationSounds();

	SipMessagesManager getMessagesManager();

	SipSmsManager getSmsManager();

	CallMonitor getCallMonitor();

	void deleteVoicemail(int id) throws SipException;

	void markVoicemailHeard(int id) throws SipException;

	MessageWaitingManager getVoicemailSubscription();

	PresenceService getPresenceManager();

	SipServersManager getTurnConfig();

	SipContactsSync getContactsSync();

	AvatarManager getAvatarManager();

	AttachmentManager getAttachmentManager();
}

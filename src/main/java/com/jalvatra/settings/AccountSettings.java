/*
 * Declares getters and a few setters for a SIP account's credentials, server, outbound proxy, STUN
 * and TURN details, transport mode, media bitrates and frame rate. It also covers app preferences
 * such as ringtones, vibration, keytones, voicemail, registration, service auto-start and avatar
 * checks. Where the values are stored is up to the implementation.
 */
package com.jalvatra.settings;

import com.jalvatra.sip.SipUri;

/**
 * Account and connection settings for one SIP account.
 */
public interface AccountSettings {

    /**
     * The SIP server port; 5060 when none is stored.
     */
    int getSipPort();

    void setLogSenderEmail(String email);

    String getDisplayName();

    String getLogSenderEmail();

    /**
     * Returned as a PortRange, a plain mutable min/max pair, so callers can change the returned
     * object.
     */
    PortRange getVideoResolution();

    boolean isIntroShown();

    String getTurnServer();

    int getTransportMode();

    void setSipServer(String server);

    String getAuthUserName();

    String getUsername();

    String getTurnUsername();

    boolean isNativeCallLogEnabled();

    String getPassword();

    int getAudioBitrate();

    int getVideoBitrate();

    String getTurnPassword();

    boolean isAvatarFirstCheckDone();

    int getVideoFrameRate();

    String getTurnRealm();

    boolean isReferralChecked();

    boolean isServiceAutoStart();

    String getOutboundProxy();

    boolean isConversationTonesEnabled();

    boolean isVippieRingtoneEnabled();

    boolean isFirstAvatarCheck();

    boolean isFrontCameraRotated();

    boolean isTurnForced();

    boolean isTurnEnabled();

    /**
     * The time is passed and returned as a String, not as a numeric value.
     */
    void setAvatarLastChange(String time);

    boolean isVibrationEnabled();

    String getStunServer();

    boolean isVoicemailEnabled();

    boolean isRegistrationIconShown();

    boolean isKeytonesEnabled();

    void setVoicemailEnabled(boolean enabled);

    boolean isRegistered();

    void setVoicemailEmail(String email);

    int getMessageType();

    SipUri getLocalUri();

    boolean isAutoRegister();

    String getPhoneNumber();

    void setCallthroughEnabled(boolean enabled);

    /**
     * Unlike the other setters, this one takes no value.
     */
    void setReferralChecked();

    String getSipServer();

    boolean isContactRewriteAllowed();

    String getCountryCode();

    String getVoicemailEmail();

    String getAvatarLastChange();
}

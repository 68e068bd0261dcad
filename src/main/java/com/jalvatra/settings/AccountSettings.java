package com.jalvatra.settings;

import com.jalvatra.sip.SipUri;

/**
 * Account and connection settings for one SIP account. Setters change values in memory; save() is
 * the separate step for persisting them.
 */
public interface AccountSettings {

    /**
     * The SIP server port; 5060 when none is stored.
     */
    int getSipPort();

    void setLogSenderEmail(String email);

    String getDisplayName();

    String getLogSenderEmail();

    PortRange getVideoResolution();

    boolean isNoiseSuppress();

    String getTurnServer();

    int getTransportMode();

    void setSipServer(String server);

    String getAuthUserName();

    String getUsername();

    String getTurnUsername();

    boolean isCallWaiting();

    String getPassword();

    int getAudioBitrate();

    int getVideoBitrate();

    String getTurnPassword();

    boolean isIceEnabled();

    int getVideoFrameRate();

    String getTurnRealm();

    boolean isReferralChecked();

    boolean isLoggedIn();

    String getOutboundProxy();

    boolean isSecure();

    boolean isPushEnabled();

    boolean isSrtpEnabled();

    boolean isFrontCameraRotated();

    boolean isTlsVerify();

    boolean isTurnEnabled();

    void setAvatarLastChange(String time);

    boolean isVibrationEnabled();

    String getStunServer();

    boolean isVoicemailEnabled();

    boolean isRegistrationIconShown();

    boolean isKeytonesEnabled();

    void setVoicemailEnabled(boolean enabled);

    boolean isRegistered();

    void setVoicemailEmail(String email);

    int getState();

    SipUri getLocalUri();

    boolean isAutoRegister();

    String getPhoneNumber();

    void setVideoOn(boolean videoOn);

    void save();

    String getSipServer();

    boolean isRegisterOnStart();

    String getCountryCode();

    String getVoicemailEmail();

    String getAvatarLastChange();
}

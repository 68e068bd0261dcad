package com.jalvatra.settings;

import com.jalvatra.sip.SipUri;

/**
 * Account and connection settings for one SIP account. Setters change values in memory; save() is
 * the separate step for persisting them.
 */
public interface AccountSettings {

    String getAuthUser();

    /**
     * Transport codes follow TransportType: 0 UDP, 1 TCP, 2 TLS.
     */
    int getTransport();

    void setDomain(String domain);

    String getDisplayName();

    String getKeyPath();

    String getCallerId();

    PortRange getPortRange();

    boolean isNoiseSuppress();

    String getTurnUser();

    int getTimeout();

    void setUsername(String username);

    String getCertPath();

    String getDomain();

    boolean isTurnEnabled();

    String getStunUri();

    String getProxy();

    boolean isCallWaiting();

    String getPassword();

    String getVideoCodec();

    int getRtpPort();

    int getSipPort();

    String getTurnPassword();

    boolean isIceEnabled();

    int getPort();

    int getMediaPort();

    String getRealm();

    boolean isDtmfInband();

    /**
     * getUseTurn and getKeepAlive return a boxed Boolean and may be null, unlike the primitive
     * flags; unboxing null throws.
     */
    Boolean getUseTurn();

    boolean isLoggedIn();

    String getOutboundProxy();

    boolean isSecure();

    String getAudioCodec();

    boolean isPushEnabled();

    boolean isSrtpEnabled();

    boolean isAnonymous();

    boolean isTlsVerify();

    boolean isAutoAnswer();

    void setPassword(String password);

    boolean isMuted();

    Boolean getKeepAlive();

    int getLocalPort();

    String getStunServer();

    boolean isAgc();

    boolean isRegistered();

    boolean isSpeakerOn();

    void setEnabled(boolean enabled);

    boolean isVideoEnabled();

    void setAudioCodec(String audioCodec);

    int getRegistrationExpiry();

    SipUri getServerUri();

    boolean isAutoRegister();

    String getUserAgent();

    void setVideoOn(boolean videoOn);

    void save();

    String getUsername();

    boolean isRegisterOnStart();

    int getLogLevel();
}

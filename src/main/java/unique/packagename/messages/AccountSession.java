/*
 * Reads the identity from the settings' local SIP URI on every call, with nothing cached, so a
 * change in settings shows at once.
 */
package unique.packagename.messages;

import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

/**
 * The signed-in user's own login, SIP address and display name, read from the local SIP URI of
 * the settings.
 */
public final class AccountSession {
	public static String getLogin() {
		return VippieApplication.getSettings().getLocalUri().user;
	}

	public static String getSipAddress() {
		return VippieApplication.getSettings().getLocalUri().getUriString();
	}

	public static String getDisplayName() {
		SipUri uri = VippieApplication.getSettings().getLocalUri();
		// With no display name set, the login (user part) is shown instead.
		return uri.displayName != null ? uri.displayName : uri.user;
	}
}

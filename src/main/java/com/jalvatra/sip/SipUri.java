/*
 * Value type for SIP addresses: parse splits a header-style string into display name, user, host,
 * port and parameters, and getUriString and toString rebuild it. The main constructor turns null
 * user, host and params into empty strings, and port 0 means no port. A proxy replaces user, host
 * and port when formatting. Equality uses only user and host, and the object passes between
 * components as a Parcelable.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A SIP address: {@code "displayName" <sip:user@host:port;params>}, or an outbound proxy
 * address when {@link #proxy} is set.
 */
public class SipUri implements Parcelable {

	public String user;
	public String host;
	public String displayName;
	public String params;
	public int port;
	public String proxy;

	public SipUri(String user) {
		this(user, null);
	}

	public SipUri(String user, String displayName) {
		this(user, "", 0, null, "");
		this.displayName = displayName;
	}

	public SipUri(String user, String host, int port, String proxy, String params) {
		this.user = user == null ? "" : user;
		this.host = host == null ? "" : host;
		this.port = port;
		this.proxy = proxy;
		this.params = params == null ? "" : params;
	}

	public static SipUri create(String user, String host, String displayName, String params) {
		SipUri uri = new SipUri(user, host, 0, null, params);
		uri.displayName = displayName;
		return uri;
	}

	/** An address with a port and no parameters (the parking number). */
	public static SipUri create(String user, String host, String displayName, int port) {
		SipUri uri = create(user, host, displayName, "");
		uri.port = port;
		return uri;
	}

	public static SipUri withHost(SipUri uri, String host) {
		SipUri copy = new SipUri(uri.user, host, uri.port, uri.proxy, uri.params);
		copy.displayName = uri.displayName;
		return copy;
	}

	/** Reads {@code "Name" <sip:user@host:port;params>}, {@code sip:user@host} or a bare user. */
	public static SipUri parse(String text) {
		// Null text yields an empty address rather than null, so callers need no null check.
		if (text == null) {
			return new SipUri("");
		}
		String s = text.trim();
		String name = null;
		int lt = s.indexOf('<');
		if (lt >= 0) {
			name = s.substring(0, lt).trim();
			// Quotes are stripped only when both ends have one; a lone quote character is kept as
			// is.
			if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			int gt = s.indexOf('>', lt);
			s = s.substring(lt + 1, gt < 0 ? s.length() : gt);
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			s = s.substring(s.indexOf(':') + 1);
		}
		String params = "";
		int semi = s.indexOf(';');
		if (semi >= 0) {
			// params keeps its leading ';' (for example ";transport=tcp"), which getUriString
			// relies on to avoid writing a second ';'.
			params = s.substring(semi);
			s = s.substring(0, semi);
		}
		String user = s, host = "";
		int at = s.indexOf('@');
		if (at >= 0) {
			user = s.substring(0, at);
			host = s.substring(at + 1);
		}
		int port = 0;
		// The last colon marks the port: "srv:5060" gives host srv and port 5060, while a
		// non-numeric tail such as "srv:x" keeps the whole host with port 0.
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			try {
				port = Integer.parseInt(host.substring(colon + 1));
				host = host.substring(0, colon);
			} catch (NumberFormatException e) {
				port = 0;
			}
		}
		// Worked example: "Name" <sip:100@srv:5060;transport=tcp> gives displayName Name, user
		// 100, host srv, port 5060 and params ;transport=tcp.
		SipUri uri = new SipUri(user, host, port, null, params);
		uri.displayName = TextUtils.isEmpty(name) ? null : name;
		return uri;
	}

	/** {@code sip:user@host:port;params}, or {@code sip:proxy;params} when a proxy is set. */
	public String getUriString() {
		StringBuilder sb = new StringBuilder("sip:");
		if (!TextUtils.isEmpty(proxy)) {
			// A proxy value may carry its own sip: prefix, which is cut so the result has only
			// one.
			sb.append(proxy.startsWith("sip:") ? proxy.substring(4) : proxy);
		} else {
			sb.append(user);
			if (!TextUtils.isEmpty(host)) {
				// With an empty user the host stands alone, as in "sip:srv", which is the form
				// SmsHandler uses for the server.
				sb.append(TextUtils.isEmpty(user) ? "" : "@").append(host);
				if (port > 0) {
					sb.append(':').append(port);
				}
			}
		}
		if (!TextUtils.isEmpty(params)) {
			// Parameters without a leading ';' get one, so "transport=tcp" and ";transport=tcp"
			// format the same way.
			sb.append(params.startsWith(";") ? "" : ";").append(params);
		}
		return sb.toString();
	}

	public String getNumber() {
		return user;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(user);
	}

	public boolean isTcpTransport() {
		return params != null && params.contains("transport=tcp");
	}

	/** Numbers outside the app are dialled with the "int" prefix. */
	public boolean isExternal() {
		return user != null && user.startsWith("int");
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SipUri)) {
			return false;
		}
		SipUri other = (SipUri) o;
		// Display name, port, params and proxy are ignored, so the same user on the same host is
		// equal whatever the port.
		return TextUtils.equals(user, other.user) && TextUtils.equals(host, other.host);
	}

	@Override
	public int hashCode() {
		return (user == null ? 0 : user.hashCode()) * 31 + (host == null ? 0 : host.hashCode());
	}

	@Override
	public String toString() {
		return TextUtils.isEmpty(displayName) ? getUriString()
				: "\"" + displayName + "\" <" + getUriString() + ">";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user);
		dest.writeString(host);
		dest.writeString(displayName);
		dest.writeString(params);
		dest.writeInt(port);
		dest.writeString(proxy);
	}

	public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {
		@Override
		public SipUri createFromParcel(Parcel in) {
			// Reads fields in the exact order writeToParcel writes them: user, host, displayName,
			// params, port, proxy. Changing the order on one side without the other corrupts every
			// field after the change.
			SipUri uri = new SipUri(in.readString(), in.readString(), 0, null, null);
			uri.displayName = in.readString();
			uri.params = in.readString();
			uri.port = in.readInt();
			uri.proxy = in.readString();
			return uri;
		}

		@Override
		public SipUri[] newArray(int size) {
			return new SipUri[size];
		}
	};
}

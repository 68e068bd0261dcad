/*
 * Pairs a parsed SipUri with an integer type and a primary flag, which Account2 sets by comparing
 * the address with its key.
 */
package com.jalvatra.account;

import com.jalvatra.sip.SipUri;

public final class AccountUri {
	public int type;
	public SipUri uri;
	boolean primary=false;
	
	
	public AccountUri(SipUri url, int type, boolean m) {
		this.uri = url;
		this.type = type;
		this.primary=m;
	}
	AccountUri(String u, int uriType, boolean m) {
		this(parseUri(u, uriType), uriType, m);
	}

	private static SipUri parseUri(String u, int t) {
		SipUri uri = null;
		// Both branches call SipUri.parse in the same way, so type 1 and every other type give the
		// same result.
		switch(t) {
		case 1:
			uri = SipUri.parse(u);
			break;
		default:
			uri = SipUri.parse(u);
			break;
		}
		return uri;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof AccountUri) {
			if (obj == this) {
				return true;
			}
			final AccountUri u = (AccountUri) obj;
			// The primary flag is left out, so Account2.addUri treats two entries with the same
			// type and address as duplicates. hashCode uses only the address, which keeps it
			// consistent with this check.
			return (u.type == this.type && u.uri.equals(this.uri));
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.uri.hashCode();
	}
	
	public final boolean isActive() {
		// -1 is the type that Account2's two-argument constructor assigns, so that first address
		// counts as active.
		return (type == 2 || type == 3 || type == -1 || type == 4);
	}
	

}

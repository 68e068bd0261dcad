/*
 * Keeps one account: an id, a name, a key and a list of AccountUri addresses, each flagged primary
 * when it matches the key. addUri adds addresses while skipping duplicates, setKey recomputes
 * every flag, and getPrimary returns the first flagged one. Equality and hashing use only the id.
 */
package com.jalvatra.account;

import java.util.ArrayList;
import java.util.List;

public class Account2 {
	public long id;
	public String label;
	public String name;
	public boolean enabled;
	public String key;
	public List<AccountUri> uris;
	/**
	 * Starts at 0; getSelected returns null whenever the index falls outside the list, for example
	 * 0 on an empty list.
	 */
	public int selectedIndex = 0;
	public String defaultNumber;


	public Account2() {
		this.id = -1L;
		this.uris = new ArrayList<AccountUri>(6);
		this.name = "";
		this.enabled = false;
		this.key = "";
	}

	public Account2(String key, String label) {
		this.uris = new ArrayList<AccountUri>(6);
		this.enabled = false;
		this.key = "";
		AccountUri uri;
		// this.key is still empty at this point, so matchesKey returns false and this first
		// address starts as non-primary; the key argument is used only as the address text.
		uri = new AccountUri(key, -1, matchesKey(key));
		this.uris.add(uri);
		this.name = label;
		this.id = -1L;
	}

	public final AccountUri getSelected() {
		AccountUri selected = null;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.uris.size()) {
			selected = this.uris.get(this.selectedIndex);
		}
		return selected;
	}

	public final void setDefaultNumber(String number) {
		this.defaultNumber = number;
	}

	public final int getCount() {
		return uris.size();
	}

	public final void addUri(String sipAddress, int uriType) {
		AccountUri uri;
		uri = new AccountUri(sipAddress, uriType, matchesKey(sipAddress));
		// Holding the list's lock keeps the contains check and the add together, so two threads
		// adding the same address cannot both insert it.
		synchronized (this.uris) {
			if (!this.uris.contains(uri)) {
				this.uris.add(uri);
			}
		}
	}

	@Override
	public String toString() {
		return String.format("id: %d name: %s", id, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Account2) {
			if (obj == this) {
				return true;
			}
			final Account2 a = (Account2) obj;
			return (a.id == this.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) this.id;
	}

	public final void setKey(String sipkey) {
		key = sipkey;
		if (uris != null)
			for (int i = 0; i < uris.size(); i++) {
				// Compares only the user part of each parsed address with the new key.
				uris.get(i).primary = matchesKey(uris.get(i).uri.user);
			}

	}

	/**
	 * @return the first uri marked as primary, or null if there is none
	 */
	public final AccountUri getPrimary() {
		if (uris != null) {
			for (int i = 0; i < uris.size(); i++) {
				if (uris.get(i).primary) {
					return uris.get(i);
				}
			}
		}
		return null;

	}

	public final boolean matchesKey(String s) {
		return !isEmpty(key) && !isEmpty(s) && key.equals(s);
	}

	private static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

}

/*
 * Holds one call-log row or a merged group of rows: name, number, SIP address, display name,
 * duration, type and date. It also keeps a list of row ids and a group count, which can be set
 * directly or raised one step at a time.
 */
package com.jalvatra.calllog;

import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.Date;

public class CallsLogEntry {
	public Long id;
	public String name;
	public String number;
	protected String sipAddress;
	protected String displayName;
	/**
	 * Starts empty, so addId works without a prior setIds call.
	 */
	protected ArrayList<Long> ids = new ArrayList<Long>();
	public int duration;
	public int type;
	public Date date;
	protected int groupCount;
	
	public final void setGroupCount(int count) {
		groupCount = count;
	}
	
	public final void incrementGroupCount() {
		++groupCount;
		new StringBuilder("CallsLogEntry incrementGroupCount: ").append(groupCount).append(" for number: ").append(number);
		Log2.debug();
	}
	
	public final int getGroupCount() {
		return groupCount;
	}
	
	public final void addId(Long lId) {
		ids.add(lId);
	}
	
	public final ArrayList<Long> getIds() {
		// Returns the live list, so any change a caller makes to it changes this entry.
		return ids;
	}
	
	public final void setSipAddress(String address) {
		sipAddress = address;
	}
	
	public final void setIds(ArrayList<Long> mergedIds) {
		// Stores the caller's list itself, so later changes through either reference are seen by
		// both.
		ids = mergedIds;
	}
	
	public final String getDisplayName() {
		return displayName;
	}
	
	public final void setDisplayName(String newDisplayName) {
		displayName = newDisplayName;
	}
	
	public final String getSipAddress() {
		return sipAddress;
	}
}

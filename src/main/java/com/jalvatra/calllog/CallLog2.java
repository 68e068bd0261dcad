/*
 * Declares call-log access: finding CallsLogEntry arrays by number, name or type, removing
 * entries, recording a call from a SipUri, type, duration and Date, collecting ids for a number
 * and date, and registering Listener callbacks.
 */
package com.jalvatra.calllog;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Date;

public interface CallLog2 {
	CallsLogEntry[] findEntriesByNumber(String dialedNumber);
	CallsLogEntry[] findEntriesByTypes(String[] types);
	CallsLogEntry[] findEntriesByName(String name);
	CallsLogEntry[] findEntriesByType(int type, String sort);
	void removeEntry(CallsLogEntry entry);
	void removeAllEntries(CallsLogEntry entry);
	void addListener(Listener listener);
	void removeListener(Listener listener);
	void logCall(SipUri remote, int type, int duration, Date date);
	ArrayList<Long> getCallIds(String number, Date date);
}

/*
 * Implemented by a picker's host activity; ContactPicker.selectNumber calls it with the normalised
 * number and forVideo false.
 */
package unique.packagename.contacts;

import com.jalvatra.sip.SipUri;

/**
 * A host of the contact picker that takes the picked number itself instead of an activity result.
 */
public interface PhoneNumberSelectionListener {
	void onPhoneNumberSelected(SipUri number, boolean forVideo);
}

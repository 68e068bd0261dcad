/*
 * Orders a contact's AccountUris so numbers the SIP contacts sync has come first; equal groups
 * compare as 0, so the stable Collections.sort keeps their prior order.
 */
package unique.packagename.contacts;

import java.util.Comparator;

import com.jalvatra.account.AccountUri;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;

final class RegisteredFirstComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		AccountUri uri1 = (AccountUri) object1;
		AccountUri uri2 = (AccountUri) object2;

		String a = SipContactsSync.normalizeNumber(uri1.uri.user);
		String b = SipContactsSync.normalizeNumber(uri2.uri.user);
		boolean unreg1 = VippieApplication.getSipManager()
				.getContactsSync().hasNumber(a);
		boolean unreg2 = VippieApplication.getSipManager()
				.getContactsSync().hasNumber(b);
		// Both flags are true when the sync has the number, despite their names; a known number
		// against an unknown one gives -1.
		if (unreg1 && unreg2) {
			return 0;
		} else {
			if (unreg1) {
				return -1;
			} else if (unreg2) {
				return 1;
			}
			return 0;
		}
	}
}

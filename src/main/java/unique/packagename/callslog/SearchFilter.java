/*
 * Decides per cursor row whether it stays in the call list, accepting every row while the
 * fragment's search text is empty.
 */
package unique.packagename.callslog;

import android.database.Cursor;

final class SearchFilter implements CallFilter {
	final  CallLogFragment fragment;

	SearchFilter(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public boolean accepts(Cursor entry) {

		if (fragment.searchText.isEmpty()) return true;
		// The row's number is lower-cased and must start with the search text; for example, search
		// 12 accepts 1234 and rejects 4123.
		String number = BaseCallLogAdapter.getNumber(entry).toLowerCase();
		return number.startsWith(fragment.searchText);
	}
}

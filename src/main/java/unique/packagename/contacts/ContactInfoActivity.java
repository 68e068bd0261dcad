/*
 * Shows a ContactInfoFragment inside the base_frame layout. Every onCreate, including one after a
 * restore, commits a new replace transaction into content_frame with the fragment-open transition.
 */
package unique.packagename.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActivity2;

public class ContactInfoActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		setContentView(R.layout.base_frame);
		Fragment infoFragment = new ContactInfoFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Replace rather than add, so a fragment already in content_frame is swapped out instead
		// of stacked under the new one.
		transaction.replace(R.id.content_frame, infoFragment);
		transaction.commit();
	}
}

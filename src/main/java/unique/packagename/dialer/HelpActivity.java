/*
 * Puts the help address into its own intent before calling super.onCreate, so it is already in
 * place when SimpleWebView's creation runs.
 */
package unique.packagename.dialer;

import android.os.Bundle;

import com.northeastvoip.ocy.R;

/**
 * The help page of the More drawer, shown in the app's web view.
 */
public class HelpActivity extends SimpleWebView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		putUri(getIntent(), getString(R.string.help_url));
		super.onCreate(savedInstanceState);
	}
}

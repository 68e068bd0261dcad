/*
 * Picks the one fragment this activity shows from the launch intent's extras and routes the back
 * key. A BackHandledFragment registers itself through registerFragment, and onBackPressed offers
 * it the key first; only when it declines does the activity optionally open the tabs and then
 * close.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;
import unique.packagename.features.BackHandledFragment;
import unique.packagename.features.BackHandlerInterface;
import unique.packagename.messages.info.DirectMessageInfoFragment;
import unique.packagename.messages.info.GroupMessageInfoFragment;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Hosts the conversation screen, or the starred list when the starred extra is set. Back goes to
 * the main tabs when the conversation was opened with EXTRA_NAVIGATE_TO_MAIN_ACTIVITY.
 */
public class MessagesFragmentActivity extends SingleFragmentActivity implements BackHandlerInterface {
	private BackHandledFragment backHandledFragment;

	@Override
	public Fragment createFragment() {
		// The message-info check comes first, so an intent with "extra_message" opens an info
		// screen even when the starred flag is also set. A messages type of 2 gives the group
		// info; any other value, including the missing-extra default 0, gives the direct one.
		if (getIntent().hasExtra("extra_message")) {
			return getIntent().getIntExtra(BaseMessagesFragment.EXTRA_MESSAGES_TYPE, 0) == 2
					? new GroupMessageInfoFragment() : new DirectMessageInfoFragment();
		}
		return getIntent().getBooleanExtra(BaseMessagesFragment.EXTRA_SHOW_STARRED, false)
				? new StarredMessagesFragment() : new MessagesFragment();
	}

	@Override
	public void registerFragment(BackHandledFragment fragment) {
		backHandledFragment = fragment;
	}

	@Override
	public void onBackPressed() {
		// Only the latest registered fragment is asked. It consumes the key by returning true;
		// with none registered, or when it returns false, the activity handles back itself.
		if (backHandledFragment != null && backHandledFragment.handleBackPressed()) {
			return;
		}
		if (getIntent().getBooleanExtra("EXTRA_NAVIGATE_TO_MAIN_ACTIVITY", false)) {
			// The tabs activity is started before super.onBackPressed() finishes this one, so back
			// lands on the main screen instead of leaving the app.
			startActivity(new Intent(this, TabsFragmentActivity.class));
		}
		super.onBackPressed();
	}
}

package unique.packagename.features;

import android.os.Bundle;

import unique.packagename.BaseScreenListFragment;

/**
 * For Fragments that support behavior on Back button pressed
 * Any child should override handleBackPressed() which should return true it processed back button press, false otherwise
 */
public abstract class BackHandledFragment extends BaseScreenListFragment {
  /**
   * Set in onCreate from the hosting activity, so it is non-null from onStart onwards.
   */
  protected BackHandlerInterface backHandler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails fast at creation when the host cannot receive registrations, rather than failing later
    // in onStart.
    if (!(getActivity() instanceof BackHandlerInterface)) {
      throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
    }
    backHandler = (BackHandlerInterface) getActivity();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registers on every start, so the host learns which fragment is currently visible each time
    // one comes back to the front.
    backHandler.registerFragment(this);
  }

  public abstract boolean handleBackPressed();
}

/*
 * Hosts the dialer screen by returning a new DialerFragment2 to its single-fragment base class,
 * and gives layouts a click handler that does nothing.
 */
package unique.packagename.dialer;

import android.support.v4.app.Fragment;
import android.view.View;

import unique.packagename.SingleFragmentActivity;

public class DialerFragmentActivity extends SingleFragmentActivity {

    @Override
    public final Fragment createFragment() {
        return new DialerFragment2();
    }

    /**
     * Intentionally does nothing.
     * @param view the clicked view
     */
    public final void nop(View view) {

    }

}

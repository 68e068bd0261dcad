/*
 * Action bar activity that hosts one fragment. onCreate inflates base_frame, puts the fragment
 * from createFragment into content_frame, and takes the bar title from it when it implements
 * TitleProvider. getActionBarTitle returns null, so the base setup leaves the title alone.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

public abstract class SingleFragmentActivity extends BaseActionBarActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_frame);
        showFragment(createFragment());
        // Runs the tint a second time after the content is set; the base onCreate has already
        // applied it once.
        tintStatusBar();
    }

    @TargetApi (value = 21)
    @Override public final void tintStatusBar() {

        if (Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
        }
    }

    public abstract Fragment createFragment();

    public final void showFragment(Fragment fragment) {

        // A null fragment commits nothing; the instanceof check below then fails and only a
        // warning is logged.
        if (fragment != null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.content_frame, fragment);
            // replace removes any fragment already in content_frame, so calling showFragment again
            // swaps the content.
            transaction.commit();
        }

        if (fragment instanceof TitleProvider)
            this.setTitle2(((TitleProvider)fragment).getTitle(this));
        else
            Log2.warning();
    }

    @Override public String getActionBarTitle() {
        return null;
    }
}

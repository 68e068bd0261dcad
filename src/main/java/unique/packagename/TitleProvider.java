/*
 * Lets a fragment supply the action bar title that SingleFragmentActivity shows.
 */
package unique.packagename;

import android.content.Context;

public interface TitleProvider {

    String getTitle(Context context);
}

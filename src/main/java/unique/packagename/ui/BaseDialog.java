package unique.packagename.ui;

import unique.packagename.BaseScreenFragment;

/**
 * An empty base type for dialog screens.
 */
public abstract class BaseDialog extends BaseScreenFragment {

}

/*
 * Activity with only the BaseActivity window setup, finish receiver and foreground tracking.
 */
package unique.packagename;

public class EmptyActivity extends BaseActivity {
}

/*
 * Supplies a layout resource and the ids of its buttons, the same pair BottomBarBase asks its
 * subclasses for.
 */
package unique.packagename.widget;

/**
 * Supplies a BottomBar with its layout and the ids of the buttons in it.
 */
public interface BottomBarEventHandler
{
	int getLayoutId();

	int[] getButtonsIds();
}

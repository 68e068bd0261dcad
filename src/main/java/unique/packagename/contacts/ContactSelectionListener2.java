/*
 * Callback receiving the requested check state and the row's list position.
 */
package unique.packagename.contacts;

public interface ContactSelectionListener2 {
    void onSelectionChanged(boolean state, int index);
}

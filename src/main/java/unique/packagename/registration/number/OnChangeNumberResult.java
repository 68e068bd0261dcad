/*
 * Callback that the change-number screen's host activity implements to receive the new prepared
 * number.
 */
package unique.packagename.registration.number;

public interface OnChangeNumberResult {

    void onNumberChanged(String number);

}

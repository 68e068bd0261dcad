/*
 * Empty interface; implementing it adds no methods or behaviour.
 */
package unique.packagename.ui.dialog;

public interface Marker2 {

}

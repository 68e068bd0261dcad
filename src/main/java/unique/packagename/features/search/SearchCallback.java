/*
 * Declares an empty callback type that SearchPresenter stores as its listener.
 */
package unique.packagename.features.search;

public interface SearchCallback {

}

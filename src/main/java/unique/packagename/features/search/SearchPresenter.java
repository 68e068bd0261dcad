/*
 * Keeps the SearchCallback passed at construction in a private field.
 */
package unique.packagename.features.search;

public final class SearchPresenter {
    private SearchCallback listener;

    public SearchPresenter(SearchCallback listener) {
        this.listener = listener;
    }
}

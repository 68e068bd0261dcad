/*
 * Receives UserSearch outcomes: one callback per request type with the parsed users, onEmpty for a
 * blank reply, and onError.
 */
package unique.packagename.features.search;

import java.util.ArrayList;

public interface SearchResultListener {
    void onQueryResults(ArrayList<FoundUser> user);

    void onEmailResults(ArrayList<FoundUser> user);

    void onPhoneResults(ArrayList<FoundUser> user);

    void onUserNameResults(ArrayList<FoundUser> user);

    void onError();

    void onEmpty();
}

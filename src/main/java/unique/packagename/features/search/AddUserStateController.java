/*
 * Drives the add-user search screen by showing and hiding the sections and action groups held as
 * fields on UserAddActivity, with one layout for each numeric search state. setState stores the
 * state and applies the layout at once, so it must run on the thread that owns those views.
 * postState queues the same call on activity.handler instead. The controller keeps no view
 * references of its own and reads every section through the activity on each call.
 */
package unique.packagename.features.search;

import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

/**
 * Switches the visible sections of UserAddActivity according to the search
 * state.
 */
final class AddUserStateController {
    /**
     * Every view touched here is a field of this activity, so those fields must be set before the
     * first setState call.
     */
    final UserAddActivity activity;

    /** current state of the activity */
    int state;

    private AddUserStateController(UserAddActivity activity) {
        this.activity = activity;
        this.state = 1;
    }

    /**
     * The byte argument is ignored and construction is delegated to the private constructor, so
     * state still starts at 1.
     */
    AddUserStateController(UserAddActivity activity, byte unused) {
        this(activity);
    }

    /**
     * Changes the state of the activity: 2 = free user found, 3 = email not
     * found, 4 = result list, 5 = number not found, 6 = no match at all
     * 
     * @param what
     */
    public final void setState(int what) {
        // The value is stored before the switch, so state reflects the request even when the
        // default layout is the one shown.
        state = what;
        // Every branch sets the visibility of the same nine views, so no layout depends on what
        // the previous state left visible. For example, setState(5) shows the invite, rates and
        // paid-action areas and hides the result list, while setState(4) hides the message and
        // shows the list.
        switch (state) {
            case 2:
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.inviteSection.setVisibility(View.GONE);
                activity.listSection.setVisibility(View.GONE);
                activity.ratesSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.VISIBLE);
                activity.searchMsg.setText(activity.getString(R.string.add_found_free));
                activity.foundUserInfo.setVisibility(View.VISIBLE);
                activity.freeActions.setVisibility(View.VISIBLE);
                activity.paidActions.setVisibility(View.GONE);
                activity.actionsContainer.setVisibility(View.VISIBLE);
                break;
            case 3:
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.inviteSection.setVisibility(View.VISIBLE);
                activity.listSection.setVisibility(View.GONE);
                activity.ratesSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.VISIBLE);
                // The app name is passed as the argument to the email invite format string; state
                // 5 does the same with the number invite string.
                activity.searchMsg.setText(String.format(
                        activity.getString(R.string.add_not_found_invite_email), activity.getString(R.string.app_name)));
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.freeActions.setVisibility(View.GONE);
                activity.paidActions.setVisibility(View.GONE);
                activity.actionsContainer.setVisibility(View.GONE);
                break;
            case 4:
                Log2.debug();
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.inviteSection.setVisibility(View.GONE);
                activity.listSection.setVisibility(View.VISIBLE);
                activity.ratesSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.GONE);
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.freeActions.setVisibility(View.GONE);
                activity.paidActions.setVisibility(View.GONE);
                activity.actionsContainer.setVisibility(View.GONE);
                break;
            case 5:
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.inviteSection.setVisibility(View.VISIBLE);
                activity.ratesSection.setVisibility(View.VISIBLE);
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.listSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.VISIBLE);
                activity.searchMsg.setText(String.format(
                        activity.getString(R.string.add_not_found_invite_number), activity.getString(R.string.app_name)));
                activity.freeActions.setVisibility(View.GONE);
                activity.paidActions.setVisibility(View.VISIBLE);
                activity.actionsContainer.setVisibility(View.VISIBLE);
                break;
            case 6:
                Log2.debug();
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.inviteSection.setVisibility(View.GONE);
                activity.listSection.setVisibility(View.VISIBLE);
                activity.ratesSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.VISIBLE);
                activity.searchMsg.setText(activity.getString(R.string.add_no_match_at_all));
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.freeActions.setVisibility(View.GONE);
                activity.paidActions.setVisibility(View.GONE);
                activity.actionsContainer.setVisibility(View.GONE);
                break;
            // Reached by the initial state 1 and by any number outside 2 to 6: the found section
            // stays visible with an empty message, and everything else is hidden.
            default:
                activity.foundSection.setVisibility(View.VISIBLE);
                activity.foundUserInfo.setVisibility(View.GONE);
                activity.actionsContainer.setVisibility(View.GONE);
                activity.ratesSection.setVisibility(View.GONE);
                activity.inviteSection.setVisibility(View.GONE);
                activity.listSection.setVisibility(View.GONE);
                activity.searchMsg.setVisibility(View.VISIBLE);
                activity.searchMsg.setText("");
                activity.freeActions.setVisibility(View.GONE);
                activity.paidActions.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * posts state change to handler
     * 
     * @param what
     */
    public final void postState(final int what) {
        // setState runs on whatever thread activity.handler is bound to, after anything already
        // queued there, so state only changes when the runnable executes, not when postState
        // returns.
        activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                setState(what);
            }
        });
    }
}

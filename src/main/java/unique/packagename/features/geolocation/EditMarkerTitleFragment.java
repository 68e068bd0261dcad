/*
 * Lets the user rename or delete one map marker through an edit box and a delete button.
 * editMarker binds a marker and loads its title into the box, and from then on each text change is
 * written back into that marker's title. The delete button removes the marker from the map and
 * from MapActivity's marker list, clears that activity's marker states and hides this fragment.
 * Showing or hiding the fragment opens or closes the soft keyboard. onCreateView must run before
 * editMarker, since editMarker writes to the edit box that onCreateView creates.
 */
package unique.packagename.features.geolocation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.Marker;
import com.northeastvoip.ocy.R;

import unique.packagename.util.StringUtils2;

public class EditMarkerTitleFragment extends Fragment {
    private EditText titleEditor;
    private ImageButton deleteButton;
    Marker marker;

    Fragment thisFragment;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        thisFragment = this;
        View localView = paramLayoutInflater.inflate(R.layout.map_edittitle_fragment, paramViewGroup, false);
        this.titleEditor = ((EditText) localView.findViewById(R.id.map_edittitle_edit));
        deleteButton = ((ImageButton) localView.findViewById(R.id.map_edittitle_delete));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            // Captured once, when the listener is built in onCreateView, so the click handler uses
            // that activity rather than looking it up again.
            Activity activity = getActivity();
            @SuppressWarnings("ConstantConditions")
            public final void onClick(View param1View) {
                if (marker != null) {
                    marker.remove();
                    if (activity instanceof MapActivity) {
                        MapActivity mapActivity = (MapActivity) activity;
                        // Hide this fragment with a fade animation
                        FragmentTransaction transaction = mapActivity.fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Skips the hide when the fragment is already hidden, but the transaction
                        // is still committed.
                        if (!thisFragment.isHidden()) {
                            transaction.hide(thisFragment);
                        }
                        transaction.commit();
                        mapActivity.markers.remove(marker);
                        mapActivity.markerStates.clear();
                    }
                    // Unbinding stops the text watcher from writing titles into the removed
                    // marker.
                    marker= null;
                }
            }
        });
        TextWatcher local2 = new TextWatcher() {
            public final void afterTextChanged(Editable paramEditable) {
            }

            public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            }

            public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
                if (marker != null) {
                    marker.setTitle(paramCharSequence.toString());
                    // An open info window keeps its old text, so it is hidden and shown again to
                    // display the new title.
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                }
            }
        };
        this.titleEditor.addTextChangedListener(local2);
        return localView;
    }

    /**
     * The marker is bound before the text is set, so the watcher writes into the new marker; a
     * null marker only unbinds it and leaves the box text unchanged.
     */
    public final void editMarker(Marker paramMarker) {
        this.marker = paramMarker;
        if (paramMarker != null) {
            String str = "";
            if (!StringUtils2.isEmpty(paramMarker.getTitle())) {
                str = paramMarker.getTitle();
            }
            // Clearing and then appending leaves the cursor at the end of the title; the clear can
            // fire the watcher, which briefly sets the marker title to empty before the append
            // restores it.
            this.titleEditor.setText("");
            this.titleEditor.append(str);
        }
    }

    @Override
    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
        // A false value means the fragment has just become visible.
        if (!paramBoolean)
            showKeyboard();
        else
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.titleEditor.getWindowToken(), 0);
    }

    public final void showKeyboard() {
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which onHiddenChanged
        // does when the fragment is hidden.
        this.titleEditor.requestFocus();
        ((InputMethodManager) getActivity().getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}

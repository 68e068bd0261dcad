/*
 * Reuses the number registration flow inside a dimmed dialog to move the account to a new phone
 * number. Once the view is built, it puts the shared state controller into state 1, the
 * number-entry layout. When the inherited flow succeeds, saveAccountAndStartMain writes the new
 * credentials and number to settings, re-registers with the SIP manager, reports the number to the
 * host activity and removes the fragment. The host activity must implement OnChangeNumberResult.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.RegistrationModeListener;
import unique.packagename.settings.SettingsStore;

public class ChangeNumberFragment extends RegistrationFragment implements RegistrationModeListener {

    private OnChangeNumberResult resultListener;

    private View dialogView;
    private View groupView;
    private View contentView;

    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super.onCreateView, so the controller acts on the views that call has
        // just set up; if the controller is not yet ready the call has no effect.
        stateMachine.setState(1);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without OnChangeNumberResult fails here at attach time with a clear message,
        // rather than later when the number is saved.
        try {
            resultListener = (OnChangeNumberResult) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeNumberResult");
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.change_number_group_view;
    }

    /**
     * Mode selection has no effect on this screen.
     */
    @Override
    public final void selectMode(int selectedMode) {
        // ignored
    }

    @Override
    protected final boolean isUpdatePhoneNumberFlow() {
        return true;
    }

    @Override
    protected final View inflateLayout(LayoutInflater inflater, ViewGroup container) {

        // The dialog frame is inflated without a parent and the change-number group is attached
        // into its dialog_container. The frame, not the group, is returned as the fragment's root.
        dialogView = inflater.inflate(R.layout.dimmed_dialog_custom_container, null);
        groupView = inflater.inflate(R.layout.change_number_group_view,
                (LinearLayout) dialogView.findViewById(R.id.dialog_container), true);
        contentView = groupView.findViewById(R.id.activity_view);

        TextView registration_create_info = (TextView) contentView.findViewById(R.id.registration_create_info);
        registration_create_info.setText(getActivity().getResources().getString(R.string.registration_activation_new_number));

        statusText = (TextView) dialogView.findViewById(R.id.call_status);
        statusText.setText(R.string.registration_set_new_number);

        ImageView discard = (ImageView) dialogView.findViewById(R.id.message_notification_close_btn);
        discard.setOnClickListener(new ChangeNumberCloseListener(this));

        return dialogView;
    }

    public final void sendPrefilledNumber() {
        // The removal is committed as a transaction, which the fragment manager carries out
        // asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    protected final void saveAccountAndStartMain(String username, String password, String email, RegistrationNumber number) {

        SettingsStore settingsStore = VippieApplication.getSettings().getPreferenceStore();

        // The registration username and display name are both set to the prepared number, which is
        // the country code followed by the raw number.
        settingsStore.get("settings_key_user_name").value = username;
        settingsStore.get("settings_key_password").value = password;
        settingsStore.get("settings_key_registration_username").value = number.preparedNumber;
        settingsStore.get("settings_key_display_name").value = number.preparedNumber;

        settingsStore.saveToFile();

        Log2.debug();

        VippieApplication.getSipManager().reregister();

        // The host is notified before the fragment removes itself.
        resultListener.onNumberChanged(number.preparedNumber);

        sendPrefilledNumber();
    }

    @Override
    protected final String activatedAccountMessage() {
        return getText(R.string.registration_set_new_number_set).toString();
    }
}

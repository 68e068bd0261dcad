/*
 * Shared base for registration screens. It inflates the subclass layout, links the terms and
 * privacy labels to a web view, and fills a country spinner whose entries are parsed as text of
 * the form "Austria (+43) [AT]". The chosen country lives in selectedCountryIndex. The spinner
 * listener, the SIM lookup and selectCountry write it, and getSelectedCountryCode and
 * getSelectedCountryIso read the entry at that index back. Subclasses supply the layout and react
 * through onCountryChanged. Once an account is confirmed, the show methods toast a message, write
 * credentials and country to the settings store, start Main and finish this task affinity.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenFragment;
import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.tellfriend.TellFriendSharer;
import unique.packagename.registration.id.ClosedLabelSpinnerAdapter;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.settings.SettingsStore;
import unique.packagename.util.FragmentCallbackPoster;
import unique.packagename.util.StringUtils2;

/**
 * Base fragment for registration screens.
 *
 */
public abstract class BaseRegistrationFragment extends BaseScreenFragment {
    /** Selected country index */
    public int selectedCountryIndex = 0;
    /** Device Id. */
    public String deviceId;
    protected TextView termsView;
    protected TextView privacyView;
    public LinearLayout termsLayout;
    /** Spinner. */
    public Spinner countrySpinner;
    public LinearLayout countrySpinnerFrame;
    /** Adapter. */
    public CountrySpinnerAdapter adapter;
    /**
     * Set by subclasses that show progress; dismissProgress closes and clears it, and onPause
     * calls that so a dialog does not outlive the paused screen.
     */
    public ProgressDialog progressDialog;

	/** Handles callback requests posted to app(UI) thread */
	public FragmentCallbackPoster countryLookup = new FragmentCallbackPoster(this);
    /**
     * Captured in onCreateView; listeners, SIM lookups and saveAccountAndStartMain all use it, so
     * it is null until the view has been created.
     */
    public Activity activity;

    /**
     * The layout must contain every id looked up in onCreateView; a missing terms or privacy label
     * makes findViewById return null and the listener setup fail.
     */
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes first, and the activity is captured before anything that needs a
        // Context.
        View view = inflateLayout(inflater, container);
        activity = getActivity();

        // Uses the telephony id with the fallback chain in DeviceId.getDeviceId2; the value is
        // only kept here for subclasses.
        deviceId = DeviceId.getDeviceId2(activity);
        // init ui elements
        termsView = (TextView) view.findViewById(R.id.registration_terms);
        privacyView = (TextView) view.findViewById(R.id.registration_privacy);
        termsLayout = (LinearLayout) view.findViewById(R.id.terms);
        countrySpinner = (Spinner) view.findViewById(R.id.registration_country_spiner);
        countrySpinnerFrame = (LinearLayout) view.findViewById(R.id.registration_country_spiner_frame);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String title = getString(R.string.dialer_eula);
                Intent intent = new Intent(activity, SimpleWebView.class);
                // Both links set the same three SimpleWebView extras; the only per-link value is
                // the string resource passed to putUri.
                SimpleWebView.putRegisteredScopeOff(intent);
                SimpleWebView.putUri(intent, title);
                SimpleWebView.putZooming(intent);
                startActivity(intent);
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String title = getString(R.string.dialer_privacy);
                Intent intent = new Intent(activity, SimpleWebView.class);
                SimpleWebView.putRegisteredScopeOff(intent);
                SimpleWebView.putUri(intent, title);
                SimpleWebView.putZooming(intent);
                startActivity(intent);
            }
        });
        // The adapter must exist before onViewCreated, which selects a country and parses adapter
        // entries.
        setupCountryAdapter();

        return view;
    }

    /**
     * Switches the window to resize mode so fields can stay above the soft keyboard.
     */
    public void resizeForKeyboard() {
        // resize layout as needed for keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog so it is not left attached to a paused screen.
        dismissProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the listener is attached; selectCountry calls onCountryChanged directly, so
        // subclasses learn the SIM country without relying on the listener.
        selectCountryFromSim();
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the index in step with user picks so the code and ISO getters read the
                // entry actually shown.
                selectedCountryIndex = position;
                onCountryChanged(getSelectedCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first entry, the same default indexOfCountryIso gives for an
                // unknown ISO.
                selectedCountryIndex = 0;
            }
        });
    }

    /**
     * Receives the dialing code without '+', e.g. "43" for "Austria (+43) [AT]". It is called from
     * both selectCountry and the spinner listener, so it can run more than once for one country.
     */
    protected abstract void onCountryChanged(String selectedCountryCode);

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * The two show methods differ only in toast text, which subclasses change by overriding
     * existingAccountMessage or activatedAccountMessage.
     */
    public final void showExistingAccount(String username, String password, String displayName, RegistrationNumber number) {
        showMessage(username, password, displayName, existingAccountMessage(), number);
    }

    protected String existingAccountMessage() {
        return getText(R.string.registration_existing_account).toString();
    }

    public final void showActivatedAccount(String username, String password, String displayName, RegistrationNumber number) {
        showMessage(username, password, displayName, activatedAccountMessage(), number);
    }

    /**
     * The toast is shown first; saveAccountAndStartMain then starts Main and finishes the
     * registration activities.
     */
    private void showMessage(String username, String password, String displayName, String message, RegistrationNumber number) {
        // show message
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        // and save account, start main activity
        saveAccountAndStartMain(username, password, displayName, number);

    }

    /**
     * Message shown for an activated account.
     */
    protected String activatedAccountMessage() {
        return getText(R.string.registration_activated_account).toString();
    }

    /**
     * @param username    login name of account
     * @param password    password of account
     * @param displayName display name, the prepared number is used when empty
     * @param number      number of account
     */
    protected void saveAccountAndStartMain(final String username, final String password, final String displayName, RegistrationNumber number) {
        Log2.debug();

        // An empty display name falls back to the prepared number, e.g. "" with preparedNumber
        // "4312345" stores "4312345".
        final String name = StringUtils2.isEmpty(displayName) ? number.preparedNumber : displayName;
        SettingsStore settings = VippieApplication.getSettings().getPreferenceStore();
        settings.get("settings_key_user_name").value = username;
        settings.get("settings_key_password").value = password;
        // Clearing first run and setting registered together mark setup as done; all eight values
        // are set on the store before the single saveToFile call.
        settings.get("settings_key_first_run").setBoolean(false);
        settings.get("settings_key_registered").setBoolean(true);
        settings.get("settings_key_country_code").value = number.countryCode;
        settings.get("settings_key_country_iso").value = number.countryIso;
        settings.get("settings_key_registration_username").value = number.preparedNumber;
        settings.get("settings_key_display_name").value = name;
        settings.saveToFile();
        // notify app
        VippieApplication.onAccountSaved(activity);
        // start main activity
        Intent intent = new Intent(activity, Main.class);
        // CLEAR_TOP removes activities above an existing Main; finishAffinity then closes this
        // activity and those below it with the same affinity, so back does not return to
        // registration.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // finish current tasks
        ActivityCompat.finishAffinity(activity);

    }

    /**
     * Sets the adapter for countries spinner
     */
    protected void setupCountryAdapter() {
        // The concrete adapter is a ClosedLabelSpinnerAdapter; subclasses can override this to
        // supply another CountrySpinnerAdapter.
        adapter = new ClosedLabelSpinnerAdapter(activity);
        countrySpinner.setAdapter(adapter);
    }

    /**
     * Selects a country by looking at SIM country.
     */
    public final void selectCountryFromSim() {
        // Index 0 counts as no choice, so a country picked earlier is not replaced by the SIM
        // country.
        if (selectedCountryIndex <= 0) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            Log2.debug();
            // An empty SIM ISO makes indexOfCountryIso return 0, selecting the first entry.
            selectCountry(simCountry, false);
        }
    }

    /**
     * Selects a country.
     *
     * @param countryIso iso of country [ de GB]
     */
    public final void selectCountry(String countryIso, boolean hard) {
        // An unknown or empty ISO resolves to 0; the second setSelection argument is the spinner's
        // animate flag.
        selectedCountryIndex = indexOfCountryIso(countryIso);
        countrySpinner.setSelection(selectedCountryIndex, hard);
        onCountryChanged(getSelectedCountryCode());
    }


    /**
     * Prefers the candidate whose entry equals the spinner's current text, ignoring case, and then
     * falls back to the first candidate. It returns null when parseCountries gives null or an
     * empty array, so for a prefix shared by two countries the one the user selected wins.
     */
    public final Country findCountryForNumber(String requestedNumber) {
        String selectedEntry = (String) countrySpinner.getSelectedItem();
        CountryCodeResolver ccr = new CountryCodeResolver(activity);
        Country[] candidates = ccr.parseCountries(requestedNumber);

        Country country = null;
        if (!StringUtils2.isEmpty(selectedEntry)) {
            for (int i = 0; country == null &&
                    candidates != null
                    && i < candidates.length; i++) {
                if (candidates[i].entry.equalsIgnoreCase(selectedEntry))
                    country = candidates[i];
            }
        }
        if (country == null && candidates != null && candidates.length > 0)
            country = candidates[0];

        String.format("BaseRegistrationActivity: checkNumberCountry for number: %s result: %s", requestedNumber, country);
        Log2.debug();
        return country;
    }

    /**
     * Extracts the dialing code of selected country.
     *
     * @return dialing code of selected country
     */
    public final String getSelectedCountryCode() {
        // Takes the text between "(+" and the next ")". For "Austria (+43) [AT]", idx0 is 8+2=10
        // and idx1 is 12, giving "43". With no "(+" idx0 becomes 1, and with no later ")"
        // substring throws.
        String s = adapter.getItem(selectedCountryIndex).toString();
        int idx0 = s.indexOf("(+") + 2;
        int idx1 = s.indexOf(")", idx0);
        return s.substring(idx0, idx1);
    }

    public final String getSelectedCountryIso() {
        // For the same entry, "[" is at 14, so idx0 is 15 and idx1 is 17, giving "AT"; the case is
        // kept as written in the entry.
        String s = adapter.getItem(selectedCountryIndex).toString();
        int idx0 = s.indexOf("[") + 1;
        int idx1 = s.indexOf("]", idx0);
        return s.substring(idx0, idx1);
    }

    public final int indexOfCountryIso(String countryISO) {
        // Searches for "[XX]" with the ISO uppercased, so "at" finds "... [AT]". The first match
        // wins, an empty or unmatched ISO gives 0, and a null ISO throws at equals.
        if (!countryISO.equals("")) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String s = adapter.getItem(i).toString();
                String target = "[" + countryISO.toUpperCase() + "]";
                if (s.contains(target)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Strips '+' from the SIM line number and then a leading dialing code for the SIM country,
     * e.g. "+43123456" with ISO "at" becomes "123456". It returns "" when the line number is null
     * or the ISO is empty, and with no matching entry the code stays "" and only '+' is removed.
     */
    public final String getLocalPhoneNumber() {
        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String rawPhoneNumber = telMgr.getLine1Number();
        // get user's country
        String countryCode = "";
        String countryIso = telMgr.getSimCountryIso();
        if (!countryIso.equals("")) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String s = adapter.getItem(i).toString();
                String target = "[" + countryIso.toUpperCase() + "]";
                if (s.contains(target)) {
                    countryCode = parseCountryCode(adapter.getItem(i).toString());
                    break;
                }
            }
        }

        String fullPhoneNumber = "";
        Log2.error();
        if (rawPhoneNumber != null && !"".equals(countryIso)) {

            String afterReplace = rawPhoneNumber.replace("+", "");
            if (afterReplace.startsWith(countryCode)) {
                // replaceFirst treats the code as a regex; plain digits match literally, and the
                // startsWith check makes the removed match the prefix.
                afterReplace = afterReplace.replaceFirst(countryCode, "");
            }
            fullPhoneNumber = afterReplace;
            Log2.debug();
        }

        return fullPhoneNumber;
    }

    /**
     * Tries to extract country code from country iso which is in form "Austria (+43) [AT]"
     *
     * @param countryISO to parse
     * @return parsed country code or empty string
     */
    private static String parseCountryCode(String countryISO) {
        String countryCode = "";
        try {
            int idx0 = countryISO.indexOf("(+") + 2;
            int idx1 = countryISO.indexOf(")");
            // Without "(+" idx0 becomes 1, and a missing ")" fails the guard; so unlike
            // getSelectedCountryCode this returns "" instead of throwing.
            if (idx0 >= 0 && idx1 > idx0) {
                countryCode = countryISO.substring(idx0, idx1);
            }
        } catch (Exception e) {
            Log2.warning("Error getting country code from iso", e);
        }

        return countryCode;
    }

    public static void sendSupportEmail(Context context) {
        String supportEmail = context.getString(R.string.support_email);
        // Subject and body are encoded empty strings, so the mail opens addressed to the support
        // address from resources only.
        String uri = "mailto:" + supportEmail + "?subject=" + Uri.encode("") + "&body=" + Uri.encode("");
        TellFriendSharer.launchMailChooser(context, uri);
    }

    /**
     * getActivity() is read before super.onDetach, while the fragment is still attached.
     */
    public void onDetach() {
        new StringBuilder("BaseRegistrationActivity, detaching fragment ").append(getActivity().getClass().getName());
        Log2.error();
        super.onDetach();
    }

    /**
     * Clearing the field makes repeated calls, such as from onPause, do nothing after the first.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}

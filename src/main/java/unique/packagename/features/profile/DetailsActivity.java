/*
 * Screen for editing profile details in a UserProfile received as the "extraUserProfile" intent
 * extra. onCreate fills the text fields, picks a country in the spinner from the profile or the
 * SIM country, and sets up the gender popup and birthday picker. The nested listeners write back
 * into the activity's fields (selectedCountryIndex, dateAction, userProfile), and onDateSet acts
 * on the button the date dialog recorded in dateAction. finish() copies the edits into the
 * profile, calling markChanged with each old and new value before overwriting it, and returns the
 * profile as an OK result. Without a profile the spinner is hidden, a toast is shown and the
 * result is CANCELED.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unique.packagename.BaseActionBarActivity;

public class DetailsActivity extends BaseActionBarActivity implements
        android.app.DatePickerDialog.OnDateSetListener {
    Context context;
    PopupWindow sexPopup;
    UserProfile userProfile;
    /**
     * Spinner position kept by CountrySelectedListener; finish() reads the country code from this
     * position.
     */
    int selectedCountryIndex = 0;
    /**
     * Records which date dialog button was pressed: 999 is set before the dialog opens, -1 set, -2
     * delete, -3 cancel.
     */
    int dateAction = 999;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText cityEdit;
    private Spinner countrySpinner;
    private TextView sexValue;
    private TextView birthdayValue;
    private LinearLayout sexSection;
    private ProfileSpinnerAdapter countryAdapter;

    /**
     * Shows a full-screen popup with two gender choices and marks the current one as checked; a
     * value other than "f" or "m" leaves both unchecked. The popup is kept in activity.sexPopup so
     * the choice listeners, onBackPressed and finish() can dismiss it.
     */
    static void showSexPopup(DetailsActivity activity, View anchor)
    {
        LayoutInflater inflater = (LayoutInflater) activity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sex_choose, null);

        activity.sexPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        activity.sexPopup.setTouchable(true);
        activity.sexPopup.setOutsideTouchable(true);
        activity.sexPopup.setFocusable(true);
        // A background drawable is set together with outside-touchable on the popup.
        activity.sexPopup.setBackgroundDrawable(new BitmapDrawable());

        ImageView rMale = (ImageView) layout
                .findViewById(R.id.profile_sex_m_radio);
        ImageView rFemale = (ImageView) layout
                .findViewById(R.id.profile_sex_w_radio);

        String currentGender = activity.userProfile.gender;

        if (currentGender.equals("f")) {
            rFemale.setImageResource(R.drawable.radiobutton_normal_checked);
        } else if (currentGender.equals("m")) {
            rMale.setImageResource(R.drawable.radiobutton_normal_checked);
        }

        LinearLayout llFemale = (LinearLayout) layout
                .findViewById(R.id.profile_sex_w);
        LinearLayout llMale = (LinearLayout) layout
                .findViewById(R.id.profile_sex_m);

        llFemale.setOnClickListener(new FemaleClickListener(activity));
        llMale.setOnClickListener(new MaleClickListener(activity));

        activity.sexPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);

        context = this;

        firstNameEdit = (EditText) findViewById(R.id.profile_first_name_val);
        lastNameEdit = (EditText) findViewById(R.id.profile_last_name_val);
        sexSection = (LinearLayout) findViewById(R.id.profile_sex_section);
        sexValue = (TextView) findViewById(R.id.profile_sex_val);
        birthdayValue = (TextView) findViewById(R.id.profile_birthday_val);
        countrySpinner = (Spinner) findViewById(R.id.details_country_spiner);
        cityEdit = (EditText) findViewById(R.id.profile_city_val);

        userProfile = getIntent().getParcelableExtra("extraUserProfile");

        if (userProfile != null) {
            countryAdapter = new ProfileSpinnerAdapter(this);
            countrySpinner.setAdapter(countryAdapter);

            String defaultIsoCountry;
            TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String currentUprofileCountry = userProfile.country;

            Log2.debug();
            // An empty profile country falls back to the SIM's ISO code in upper case, for example
            // "pl" becomes "PL".
            defaultIsoCountry = "".equals(currentUprofileCountry) ? telMgr
                    .getSimCountryIso().toUpperCase() : currentUprofileCountry;

            selectedCountryIndex = findCountryIndex(defaultIsoCountry);
            countrySpinner.setSelection(selectedCountryIndex);
            countrySpinner
                    .setOnItemSelectedListener(new CountrySelectedListener(this));

            // The literal text "NULL" in a profile field is treated as no value, so the field is
            // left empty.
            if (!userProfile.firstName.equals("NULL")) {
                firstNameEdit.setText(userProfile.firstName);
            }

            if (!userProfile.lastName.equals("NULL")) {
                lastNameEdit.setText(userProfile.lastName);
            }

            if (!userProfile.city.equals("NULL")) {
                cityEdit.setText(userProfile.city);
            }

            // updateSexText only writes a label for "f" or "m"; any other value leaves the view's
            // text unchanged.
            if (!userProfile.gender.equals("NULL")) {
                updateSexText();
            }

            updateBirthdayText();

            sexValue.setOnClickListener(new SexClickListener(this));

            birthdayValue.setOnClickListener(new BirthdayClickListener(this));
        } else {
            if (countrySpinner != null)
                countrySpinner.setVisibility(View.INVISIBLE);
            Toast.makeText(context, getString(R.string.profile_problem_details),
                    Toast.LENGTH_LONG).show();
        }
    }

    void updateSexText()
    {
        if (userProfile == null) {
            return;
        }

        String userGender = userProfile.gender;

        if (userGender.equals("f")) {
            sexValue.setText(getString(R.string.profile_sex_female));
        } else if (userGender.equals("m")) {
            sexValue.setText(getString(R.string.profile_sex_male));
        }
    }

    /**
     * Shows the formatted birth date, or clears the text when the date is null, counts as the
     * default date, or fails to format.
     */
    private void updateBirthdayText() {
        if (userProfile != null) {
            boolean textSet = false;
            Date birthDate = userProfile.birthDate;
            if (birthDate != null) {
                try {
                    if (!UserProfile.isDefaultBirthDate(birthDate)) {
                        String formatedBD = userProfile.formatBirthDate(context);
                        birthdayValue.setText(formatedBD);
                        textSet = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!textSet) {
                birthdayValue.setText("");
            }
        }
    }

    /**
     * Returns the first adapter position whose text contains the code in brackets: "PL" matches an
     * item containing "[PL]". An empty code or no match returns 0.
     */
    private int findCountryIndex(String defaultIsoCountry)
    {
        int index = 0;
        if (!"".equals(defaultIsoCountry)) {
            // find
            for (int i = 0; i < countryAdapter.getCount(); i++) {
                if (countryAdapter.getItem(i).toString()
                        .contains("[" + defaultIsoCountry + "]")) {
                    // found
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void finish()
    {
        if (userProfile != null) {
            // markChanged is called before each assignment because it needs the old value, which
            // the next line overwrites.
            userProfile.markChanged(userProfile.firstName, firstNameEdit.getText().toString());
            userProfile.firstName = firstNameEdit.getText().toString();
            userProfile.markChanged(userProfile.lastName, lastNameEdit.getText().toString());
            userProfile.lastName = lastNameEdit.getText().toString();

            // Gender is read back from the shown label: a matching female or male string gives "f"
            // or "m", and any other text gives "".
            String userGender = sexValue.getText().toString();
            if (userGender.equals(getString(R.string.profile_sex_female))) {
                userProfile.setGender("f");
            } else if (userGender.equals(getString(R.string.profile_sex_male))) {
                userProfile.setGender("m");
            } else {
                userProfile.setGender("");
            }

            String codeName = countryAdapter.getItem(selectedCountryIndex).toString();
            // Takes the text between the first "[" and "]" of the selected item, for example
            // "[PL]" gives "PL".
            codeName = codeName.substring(codeName.indexOf("[") + 1,
                    codeName.indexOf("]"));
            userProfile.markChanged(userProfile.country, codeName);
            userProfile.country = codeName;
            userProfile.markChanged(userProfile.city, cityEdit.getText().toString());
            userProfile.city = cityEdit.getText().toString();

            Intent intent = new Intent();
            intent.putExtra("extraUserProfile", userProfile);
            setResult(Activity.RESULT_OK, intent);
        } else {
            new Intent();
            setResult(Activity.RESULT_CANCELED, null);
        }
        // The popup is dismissed before finishing so its window does not outlive the activity.
        if (sexPopup != null) {
            sexPopup.dismiss();
        }
        super.finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // A back press while the gender popup is showing only closes the popup; otherwise it
        // leaves the screen.
        if (sexPopup != null) {
            if (sexPopup.isShowing()) {
                sexPopup.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Acts on the last button recorded in dateAction; 999 from the opening of the dialog, or
        // -3 from cancel, changes nothing.
        switch (dateAction)
        {

            case -1:
                GregorianCalendar currentDate = new GregorianCalendar();
                Calendar selectDate = Calendar.getInstance();
                // DatePicker months are zero-based, which is why the saved pattern adds 1: 5 March
                // 1990 arrives as month 2 and becomes "1990-3-5".
                selectDate.set(year, monthOfYear, dayOfMonth);
                // Dates after the current moment are refused with a toast, and the profile is left
                // as it was.
                if (!selectDate.after(currentDate))
                {
                    saveBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    updateBirthdayText();
                }
                else
                {
                    //birth date is in future
                    Toast.makeText(context, R.string.details_activity_birht_date_in_future_error, Toast.LENGTH_LONG).show();
                }
                break;

            case -2:
                // Delete writes the fixed 1900-01-01 date instead of null; updateBirthdayText then
                // clears the text if UserProfile.isDefaultBirthDate reports that date as the
                // default.
                saveBirthday("1900-01-01");
                updateBirthdayText();
                break;

            default:
                // cancel do nothing
                break;
        }
    }

    /**
     * Parses the pattern into a Date and records the change with markChanged before assigning it;
     * a parse failure is only printed and leaves the birth date as it was.
     */
    private void saveBirthday(String birthPattern)
    {
        try
        {
            Date birthDate = UserProfile.parseBirthDate(birthPattern);
            userProfile.markChanged(userProfile.birthDate, birthDate);
            userProfile.birthDate = birthDate;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final String getActionBarTitle()
    {
        return getString(R.string.more_my_profile_details);
    }

    static final class SexClickListener
            implements View.OnClickListener
    {

        final DetailsActivity activity;

        SexClickListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(View v)
        {
            activity.hideKeyboard();
            DetailsActivity.showSexPopup(activity, v);
        }
    }

    static final class BirthdayClickListener
            implements View.OnClickListener
    {

        final DetailsActivity activity;

        BirthdayClickListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(View v)
        {
            activity.hideKeyboard();
            int year;
            int month;
            int day;
            Date current;
            // A missing or default birth date opens the picker on today's date; otherwise it opens
            // on the stored date.
            current = activity.userProfile.birthDate;
            if (current == null || UserProfile.isDefaultBirthDate(current))
            {
                Calendar cal = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is
                // zero-based, as the picker expects.
                year = cal.get(1);
                month = cal.get(2);
                day = cal.get(5);
            } else
            {
                // Date.getYear() counts years from 1900, and getMonth() is zero-based like the
                // picker.
                year = current.getYear() + 1900;
                month = current.getMonth();
                day = current.getDate();
            }
            // Reset before showing, so a dialog closed without pressing a button leaves onDateSet
            // doing nothing.
            activity.dateAction = 999;
            DatePickerDialog dialog = new DatePickerDialog(activity, activity, year, month, day);
            // Each button listener only records its action in dateAction; the set button also
            // calls onDateSet with the picker's values.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(R.string.date_delete), new DateDeleteListener(activity));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.date_set), new DateSetListener(activity, dialog));

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getText(R.string.date_cancel), new DateCancelListener(activity));

            dialog.show();
        }
    }

    static final class CountrySelectedListener
            implements AdapterView.OnItemSelectedListener
    {

        final DetailsActivity activity;

        CountrySelectedListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            // finish() reads this index to find the country code.
            activity.selectedCountryIndex = pos;
            activity.hideKeyboard();
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent)
        {
            // With nothing selected, finish() uses the first adapter item.
            activity.selectedCountryIndex = 0;
        }
    }

    static final class FemaleClickListener
            implements View.OnClickListener
    {

        final DetailsActivity activity;

        FemaleClickListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(View v)
        {
            // Writes the code into the profile at once, then refreshes the label that finish()
            // maps back to the code.
            activity.userProfile.setGender("f");
            activity.updateSexText();
            activity.sexPopup.dismiss();
        }
    }

    static final class MaleClickListener
            implements View.OnClickListener
    {

        final DetailsActivity activity;

        MaleClickListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(View v)
        {
            activity.userProfile.setGender("m");
            activity.updateSexText();
            activity.sexPopup.dismiss();
        }
    }

    static final class DateDeleteListener
            implements DialogInterface.OnClickListener
    {

        final DetailsActivity activity;

        DateDeleteListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton)
        {
            activity.dateAction = -2;
        }
    }

    static final class DateSetListener
            implements DialogInterface.OnClickListener
    {

        final DetailsActivity activity;

        final DatePickerDialog dialog;

        DateSetListener(DetailsActivity detailsactivity, DatePickerDialog datePickerDialog)
        {
            activity = detailsactivity;
            dialog = datePickerDialog;
        }

        @Override
        public final void onClick(DialogInterface dialog1, int whichButton)
        {
            activity.dateAction = -1;
            // Reads the chosen values from the dialog's own picker and calls onDateSet directly
            // after marking the action as -1.
            DatePicker datePicker = dialog.getDatePicker();
            if (datePicker != null) {
                activity.onDateSet(dialog.getDatePicker(), datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        }
    }

    static final class DateCancelListener
            implements DialogInterface.OnClickListener
    {

        final DetailsActivity activity;

        DateCancelListener(DetailsActivity detailsActivity)
        {
            activity = detailsActivity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton)
        {
            // Records cancel, which onDateSet ignores.
            activity.dateAction = -3;
        }
    }
}

package unique.packagename.features.profile;

import android.app.DatePickerDialog;
import android.view.View;

import com.northeastvoip.ocy.R;

import java.util.Calendar;
import java.util.Date;

final class DetailsActivity$2
        implements View.OnClickListener
{

    final DetailsActivity activity;

    DetailsActivity$2(DetailsActivity detailsActivity)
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
        current = activity.userProfile.birthDate;
        // An empty or default birthday opens the picker on today's date.
        if (current == null || UserProfile.isDefaultBirthDate(current))
        {
            Calendar cal = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
            year = cal.get(1);
            month = cal.get(2);
            day = cal.get(5);
        } else
        {
            // Date.getYear is years since 1900, and the month stays zero-based for the picker.
            year = current.getYear() + 1900;
            month = current.getMonth();
            day = current.getDate();
        }
        activity.dateAction = 999;
        DatePickerDialog dialog = new DatePickerDialog(activity, activity, year, month, day);
        // The buttons only record a dateAction. The positive button also calls onDateSet itself
        // with the picker's current values.
        dialog.setButton(-2, activity.getText(R.string.date_delete), new DetailsActivity$6(activity));

        dialog.setButton(-1, activity.getText(R.string.date_set), new DetailsActivity$7(activity, dialog));

        dialog.setButton(-3, activity.getText(R.string.date_cancel), new DetailsActivity$8(activity));

        dialog.show();
    }
}

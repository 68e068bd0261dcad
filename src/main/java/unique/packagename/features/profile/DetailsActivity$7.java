package unique.packagename.features.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

final class DetailsActivity$7
        implements DialogInterface.OnClickListener
{

    final DetailsActivity activity;

    final DatePickerDialog dialog;

    DetailsActivity$7(DetailsActivity detailsactivity, DatePickerDialog datePickerDialog)
    {
        activity = detailsactivity;
        dialog = datePickerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog1, int whichButton)
    {
        // dateAction must be set before onDateSet is called, because onDateSet switches on it.
        activity.dateAction = -1;
        DatePicker datePicker = dialog.getDatePicker();
        if (datePicker != null) {
            // The values are read straight from the picker, so the date shown is used even if the
            // picker's own callback does not fire.
            activity.onDateSet(dialog.getDatePicker(), datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}

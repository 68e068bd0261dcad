package unique.packagename.features.profile;

import android.content.DialogInterface;

final class DetailsActivity$6
        implements DialogInterface.OnClickListener
{

    final DetailsActivity activity;

    DetailsActivity$6(DetailsActivity detailsActivity)
    {
        activity = detailsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Marks a delete, and onDateSet then stores the default 1900-01-01 date.
        activity.dateAction = -2;
    }
}

package unique.packagename.features.profile;

import android.content.DialogInterface;

final class DetailsActivity$8
        implements DialogInterface.OnClickListener
{

    final DetailsActivity activity;

    DetailsActivity$8(DetailsActivity detailsActivity)
    {
        activity = detailsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Cancel falls through to the default branch in onDateSet, so the birthday stays
        // unchanged.
        activity.dateAction = -3;
    }
}

package unique.packagename.features.profile;

import android.view.View;

final class DetailsActivity$5
        implements View.OnClickListener
{

    final DetailsActivity activity;

    DetailsActivity$5(DetailsActivity detailsActivity)
    {
        activity = detailsActivity;
    }

    @Override
    public final void onClick(View v)
    {
        // Sets the gender at once, refreshes the label, and closes the popup.
        activity.userProfile.setGender("m");
        activity.updateSexText();
        activity.sexPopup.dismiss();
    }
}

package unique.packagename.features.profile;

import android.view.View;

final class DetailsActivity$1
        implements View.OnClickListener
{

    final DetailsActivity activity;

    DetailsActivity$1(DetailsActivity detailsActivity)
    {
        activity = detailsActivity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.hideKeyboard();
        // The keyboard is hidden so it does not cover the popup.
        DetailsActivity.showSexPopup(activity, v);
    }
}

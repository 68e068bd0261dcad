package unique.packagename.features.profile;

import android.view.View;
import android.widget.AdapterView;

final class DetailsActivity$3
        implements AdapterView.OnItemSelectedListener
{

    final DetailsActivity activity;

    DetailsActivity$3(DetailsActivity detailsActivity)
    {
        activity = detailsActivity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // The last selection is what finish() saves as the country.
        activity.selectedCountryIndex = pos;
        activity.hideKeyboard();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
        activity.selectedCountryIndex = 0;
    }
}

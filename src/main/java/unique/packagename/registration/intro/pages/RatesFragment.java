/*
 * Intro page with a skip button that ends the intro and a rates button that opens the
 * intro_rates_link string as a URI through an ACTION_VIEW intent. Buttons are found in
 * onCreateView and wired in onActivityCreated, after the host activity is available.
 */
package unique.packagename.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenFragment;
import unique.packagename.registration.intro.IntroActivity;

public final class RatesFragment extends BaseScreenFragment {

  Activity activity;
  private LinearLayout skipButton, ratesButton;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
      View rv = inflater.inflate(R.layout.intro_rates, container, false);
      skipButton = (LinearLayout) rv.findViewById(R.id.skip);
      ratesButton = (LinearLayout) rv.findViewById(R.id.rates);
    return rv;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    Log2.error();
    activity = this.getActivity();
    // Skip casts the host to IntroActivity, so this page only works inside that activity.
    skipButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((IntroActivity)getActivity()).finishIntro();
			}
    });
    ratesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(activity.getString(R.string.intro_rates_link));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// startActivity throws ActivityNotFoundException if no installed app can view the
				// URI.
				activity.startActivity(i);
			}
    });

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final String getTitle(Context context) {
    return null;
  }	
}

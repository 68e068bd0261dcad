/*
 * Intro page that shows the invite text with the app name filled in, a skip button that ends the
 * intro, and an offer button that opens the intro_offer_link string as a URI in whatever app
 * handles ACTION_VIEW. Views are found in onCreateView and their listeners set in
 * onActivityCreated.
 */
package unique.packagename.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenFragment;
import unique.packagename.registration.intro.IntroActivity;

public final class InviteFragment extends BaseScreenFragment {

  Activity activity;
  private LinearLayout skipButton, offerButton;
  private TextView infoText;
  
  @Override
    public final View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle extras
    ) {
      View rv = inflater.inflate(R.layout.intro_invite, container, false);
      skipButton = (LinearLayout) rv.findViewById(R.id.skip);
      offerButton = (LinearLayout) rv.findViewById(R.id.offer);
      infoText = (TextView) rv.findViewById(R.id.info_text);
      
      return rv;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
      Log2.error();
      activity = this.getActivity();
      // The intro_invite resource is a format string that takes the app name, and the result is
      // rendered as HTML.
      infoText.setText(
				Html.fromHtml(
					String.format(
						activity.getString(R.string.intro_invite),
						activity.getString(R.string.app_name)
					)
				)
			);
      
      // The cast requires IntroActivity as host; otherwise the click throws ClassCastException.
      skipButton.setOnClickListener(new View.OnClickListener(){
        @Override
				public void onClick(View v) {
          ((IntroActivity)getActivity()).finishIntro();
        }
      });
      
      offerButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Uses the activity captured in onActivityCreated, so the link is read at
					// click time from its resources.
					Uri uri = Uri.parse(activity.getString(R.string.intro_offer_link)); 
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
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

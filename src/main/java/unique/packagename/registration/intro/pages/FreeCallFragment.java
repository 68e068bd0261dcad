/*
 * Intro page that shows the free-calls text with the app name filled in, share buttons for Twitter
 * and Facebook through TellFriendSharer, and a skip button that ends the intro. Views are looked
 * up in onCreateView and wired in onActivityCreated, once the host activity exists.
 */
package unique.packagename.registration.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenFragment;
import unique.packagename.features.tellfriend.TellFriendSharer;
import unique.packagename.registration.intro.IntroActivity;

public final class FreeCallFragment extends BaseScreenFragment {

  private Activity activity;
  private ImageButton tweetButton, faceButton;
  private LinearLayout skipButton;
  TellFriendSharer tellFriend = null;
  private TextView infoText;

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle extras) {
    View rv = inflater.inflate(R.layout.intro_free_call, container, false);
    tweetButton = (ImageButton) rv.findViewById(R.id.tweet);
    faceButton = (ImageButton) rv.findViewById(R.id.face);
    skipButton = (LinearLayout) rv.findViewById(R.id.skip);
    infoText = (TextView) rv.findViewById(R.id.info_text);
    return rv;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    Log2.error();
    // The sharer is created only when an activity is attached; the share clicks below rely on it.
    activity = this.getActivity();
    if (activity != null) {
			tellFriend = new TellFriendSharer(activity);
		}
    // The format string gets the app name as its argument and the result is parsed as HTML, so
    // markup in the string resource is rendered.
    infoText.setText(
			Html.fromHtml(
				String.format(
					activity.getString(R.string.intro_free_calls),
					activity.getString(R.string.app_name)
				)
			)
		);
    
    tweetButton.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View v) {
                tellFriend.shareOnTwitter();
            }
        });
    
    faceButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tellFriend.shareOnFacebook();
			}
		});
    
    // Skip assumes the host is IntroActivity; any other host would throw ClassCastException on
    // click.
    skipButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((IntroActivity)getActivity()).finishIntro();
			}
		});

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final String getTitle(Context context) {
    return null;
  }
}

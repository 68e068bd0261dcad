/*
 * Base intro page that shows a web page in a WebView, with a progress bar, a labelled button and a
 * skip control. onCreateView only looks up the views. onActivityCreated then sets the label from
 * getPageNumber, wires skip to the host activity's pager and loads getPageUrl, so subclasses
 * supply just those two values. The host activity must be an IntroActivity, because the skip
 * handler casts to it.
 */
package unique.packagename.registration.intro.pages2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenFragment;
import unique.packagename.registration.intro.IntroActivity;

@SuppressLint("ValidFragment")
public abstract class IntroPageFragment extends BaseScreenFragment {

	private TextView goButton;
	private WebView webView;
	private LinearLayout skipButton;
	private ImageView dotsIndicator;
	private String pageUrl;

	ProgressBar progressBar;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.intro_web, container, false);
		goButton = (TextView) rootView.findViewById(R.id.go);
		webView = (WebView) rootView.findViewById(R.id.view);
		skipButton = (LinearLayout) rootView.findViewById(R.id.skip);
		dotsIndicator = (ImageView) rootView.findViewById(R.id.dots);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		Log2.error();

		// Page number 1 gets the intro_end label and every other number gets intro_next.
		if (this.getPageNumber() == 1) {
			goButton.setText(R.string.intro_end);
		} else {
			goButton.setText(R.string.intro_next);
		}

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				IntroActivity activity = (IntroActivity)getActivity();
				// Skip moves one page forward with animation, and on the last page it ends the
				// intro instead. For example, with 3 pages and current item 2, the test 3 < 3 is
				// false, so finishIntro is called.
				if (activity.pager.getCurrentItem() + 1 < activity.pagerAdapter.getCount()) {
					activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
				} else {
					activity.finishIntro();
				}
			}
		});

		pageUrl = this.getPageUrl();
		webView.loadUrl(pageUrl);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				// The bar is shown again when a new load starts after a finished one, and it is
				// hidden once progress reaches 100.
				if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
				progressBar.setProgress(progress);
				if(progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		});

		super.onActivityCreated(savedInstanceState);
	}

	public abstract int getPageNumber();
	public abstract String getPageUrl();
}

/*
 * A screen that loads Twitter's tweet intent page in a JavaScript-enabled WebView, with the
 * default invite text filled in, and closes when Back is pressed.
 */
package unique.packagename.features.tellfriend;

import android.os.Bundle;
import android.webkit.WebView;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActivity;

public class Tweet extends BaseActivity
{
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.web_view );
        WebView wv = (WebView) findViewById( R.id.web_view_screen );
        wv.getSettings().setJavaScriptEnabled( true );
        wv.loadUrl( "https://twitter.com/intent/tweet?text=" + TellFriendSharer.defaultInviteText( this ) );

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}

/*
 * A background HTTP task that sends the user names given at construction as the body of the
 * ReferrerFinalize action. When a result arrives it marks the referral as checked in the account
 * settings.
 */
package unique.packagename.features.tellfriend;

import android.content.Context;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpAction;
import unique.packagename.net.HttpAction2;
import unique.packagename.net.HttpRequestTask;
import com.jalvatra.settings.AccountSettings;

public final class ReferrerFinalizeTask extends HttpRequestTask
{
    /**
     * Set only by the constructor and used as the request body.
     */
    private String[] names;

    @Override
    public final ActionResult doInBackground( final HttpAction2... userNames )
    {
        // The arguments are ignored in favour of names.
        return performActions( userNames );
    }



    public ReferrerFinalizeTask(Context context, String[] userNames)
    {
        super(context);
        this.names = userNames;
    }

    @Override
    public final ActionResult performActions( final HttpAction2... params )
    {
        // ReferrerFinalize is reached through the class, so its body is set right before it runs
        // to carry this task's names.
        HttpAction.ReferrerFinalize.setRequestBody(names);
        return super.performActions( HttpAction.ReferrerFinalize );
    }

    @Override
    public final void onResult( final ActionResult result )
    {
        Log2.debug();
        final AccountSettings settings = VippieApplication.getSettings();
        // The referral is marked checked whatever the result is, failures included.
        settings.setReferralChecked();
    }
}

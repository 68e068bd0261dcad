/*
 * Static helpers for the referral flow. They build an invite link carrying the account username
 * and a friend's normalized number, find which URI or app launched an activity, and pack a
 * referral name with this device's ID, phone number and country code into JSON.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.registration.DeviceId;
import com.jalvatra.settings.AccountSettings;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.StringUtils2;

public final class ReferralUtil
{
    @Nullable
    public static String getDialerUrl( final String referralUserName )
    {
        // No dialer server address is set, so no link is built
        String baseUrl = "";
        if(StringUtils2.isBlank(baseUrl))
            return null;

        // When a base address is present, the link is the base plus "/GetDialer?", and the final
        // String.format puts the encoded parameters in place of %s.
        String path = baseUrl;
        path += "/GetDialer?%s";

        String destNum = SipContactsSync.normalizeNumber(referralUserName);
        AccountSettings settings = VippieApplication.getSettings();

        // The whole query l=<account username>&n=<normalized friend number> is Base64 encoded, so
        // it travels as one opaque parameter.
        StringBuilder sb = new StringBuilder();
        sb.append( "l=" ).append( settings.getUsername() );
        sb.append( "&n=" ).append( destNum );
        // Starts empty, so if the UTF-8 conversion fails the encoding still runs and yields an
        // empty parameter instead of an exception.
        byte[] bytes = new byte[0];

        try
        {
            bytes = sb.toString().getBytes( "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            Log2.info( e );
        }

        String params = Base64.encodeToString( bytes, Base64.NO_WRAP );

        return String.format( path, params );
    }

    public static Uri getReferrerUri( final Activity activity )
    {
        final Intent intent = activity.getIntent();
        // The Uri extra wins; only when it is absent is the string referrer name parsed into a
        // Uri, and null comes back when neither extra exists.
        Uri referrerUri = intent.getParcelableExtra( Intent.EXTRA_REFERRER );

        if( referrerUri == null )
        {
            final String referrer = intent.getStringExtra( Intent.EXTRA_REFERRER_NAME );

            if( referrer != null )
            {
                try
                {
                    referrerUri = Uri.parse( referrer );
                }
                catch( final ParseException ignored ) {}
            }
        }

        return referrerUri;
    }

    public static JSONObject buildReferralJson( Context context, String referralUserName )
    {
        AccountSettings settings = VippieApplication.getSettings();
        JSONObject params = new JSONObject();
        // Any failure while filling the object is logged, and the object is returned as far as it
        // got, so callers may get fewer than four keys.
        try {
            params.put( "referralUserName", referralUserName );
            params.put( "refereeUdid", DeviceId.getDeviceId2( context ) );
            params.put( "refereePhoneNumber", settings.getPhoneNumber());
            params.put( "refereeCountryCode", settings.getCountryCode());
        } catch ( Exception ex )
        {
            Log2.warning("ReferUtil: ", ex);
        }

        return params;
    }
}

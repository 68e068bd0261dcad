/*
 * Looks up call and SMS rates for a number by posting it, with the stored account username and
 * password, to the reseller check-rate action through HttpRequestTask. The JSON reply is parsed
 * into a RateInfo and delivered to every registered listener. Listeners are kept in a
 * copy-on-write set, so they may be added or removed while results are delivered. Nothing is
 * delivered when the status is not OK or the reply cannot be parsed.
 */
package unique.packagename.features.rates2;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpAction;
import unique.packagename.net.HttpAction2;
import unique.packagename.net.HttpRequestTask;
import unique.packagename.net.ResultStatus;
import unique.packagename.net.UserAgent;
import unique.packagename.util.StringUtils2;

public final class RateCheckerImpl implements RateChecker {
	
	CopyOnWriteArraySet<RateListener> listeners = new CopyOnWriteArraySet<RateListener>();

	@Override
	public final void addListener(RateListener listener) {
		// Null listeners are ignored, and the set drops duplicates.
		if(listener!=null) {
			listeners.add(listener);
		}
	}

	@Override
	public final void removeListener(RateListener listener) {
		if(listener!=null) {
			listeners.remove(listener);
		}
	}

	@Override
	public final void checkRate(final Context context, final String number) {
    	Log2.debug();
        new HttpRequestTask(context) {
            @Override
            public void onResult(ActionResult result) {
            	// Fields missing from the reply stay empty strings rather than null, so listeners
            	// always get non-null rate, SMS rate and destination values.
            	String rate = "";
                String smsRate = "";
                String destination = "";
                // Only an OK status is parsed; any other status ends without calling a listener.
                if (ResultStatus.OK.equals(result.getStatus())) {
                    if (result != null) {
                        try {
                            new StringBuilder("VippieHttpCheckRate: ws response: ").append(result.getValues()[0]);
                            Log2.error();
                            JSONObject rootResponse = new JSONObject(result.getValues()[0]);
                            
                            // Expected shape:
                            // {"cr":{"r":rate,"d":destination},"sr":{"r":smsRate}}, where either
                            // block may be missing. Example: {"cr":{"r":"0.02"}} gives rate 0.02
                            // with an empty destination and an empty SMS rate.
                            if (rootResponse.has("cr")) {  
                                JSONObject rateInfo = rootResponse.getJSONObject("cr");  
                                if (rateInfo.has("r")) {
                                    rate = rateInfo.getString("r");
                                }
                                if (rateInfo.has("d")) {
                                    destination = rateInfo.getString("d");
                                }
                            }
                            
                            if (rootResponse.has("sr")) {  
                                JSONObject smsRateInfo = rootResponse.getJSONObject("sr");  
                                if (smsRateInfo.has("r")) {
                                    smsRate = smsRateInfo.getString("r");
                                }
                            }
                            // The requested number is stored as the prefix, so listeners can match
                            // the reply to their query.
                            RateInfo rateInfo = new RateInfo(destination, rate, smsRate, number);
                            for(RateListener listener: listeners) {
                            	listener.onRateInfo(rateInfo);
                            }
                            
                        } catch (JSONException e) {
                            Log2.warning("VippieHttpCheckRate: error parsing json from response", e);
                        } catch (Exception e) {
                            Log2.warning("VippieHttpCheckRate: error parsing response", e);
                        }
                    }
                }
            }

            @Override
            public HttpRequestBase createRequest(HttpAction2 action) {
                String uri = StringUtils2.encodeUrl(action.getUrl());
                HttpPost request = new HttpPost(uri);
                final String authToken = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
                final String userAgent = UserAgent.getUserAgent();
                request.setHeader("Authorization", "Basic " + authToken);
                request.setHeader("User-Agent", userAgent);
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("n", number));
                params.add(new BasicNameValuePair("l", VippieApplication.getSettings().getUsername()));
                params.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        }.execute(HttpAction.ResellerCheckRate);	
	}

}

package unique.packagename.features.voicemail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;
import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.settings.SettingsProvider;

public final class VoicemailApi {
    
    /** 
        Behaviour:<ul>
        <li> executes POST to <code>/vm.ashx</code> 
        <li> parameters: "vm" : "-1"|"0"  <code> "em" - string | "NULL" </code>
        </ul>
        @param settings not null
        @return true - success
    */
	public static boolean saveSettings(VoicemailSettings settings) {
	      // Capacity 4 matches the login, password, mode and email parameters.
	      List<NameValuePair> vars = new ArrayList<NameValuePair>(4);
		  SettingsProvider settingsProvider = VippieApplication.getSettings();
	        vars.add(new BasicNameValuePair("l", settingsProvider.getUsername()));
	        vars.add(new BasicNameValuePair("p", settingsProvider.getPassword()));
	        vars.add(new BasicNameValuePair("vm", settings.mode));
	        final String email = settings.email; 
	              // An empty email is sent as the literal "NULL", which fetchSettings maps back to
	              // "".
	              if ( email.equals("") ) vars.add(new BasicNameValuePair("em", "NULL")); else vars.add(new BasicNameValuePair("em", email));
	        
	        HttpPostRequest getPost = new HttpPostRequest();
	        try {
	            String postUrl = VippieApplication.getStartupHelper().resolveUrl("/vm.ashx");
	            String result = getPost.executePost(vars, postUrl);
	            // Only a response body of exactly "200" counts as success.
	            return  "200".equals(result);
	        } catch (Exception e) {
	            // Any failure, including a missing service URL, is reported as false.
	            Log2.warning("Error setting voicemail attachmend send email ", e);
	        }
	        
	        
		return false;
	}
	
	
	/** Executes POST to <code>/vm.ashx</code> with the account credentials.
	@return response as is or null on error.*/
	private static String fetchRawResponse() {
        SettingsProvider p = VippieApplication.getSettings();
        
        
        // Only the credentials are sent; the server replies with the current settings.
        List<NameValuePair> vars = new ArrayList<NameValuePair>(2);
        vars.add(new BasicNameValuePair("l", p.getUsername()));
        vars.add(new BasicNameValuePair("p", p.getPassword()));

        HttpPostRequest getPost = new HttpPostRequest();
        String result = null;                           // defaults to null
        try {
            String postUrl = VippieApplication.getStartupHelper().resolveUrl("/vm.ashx");
            result = getPost.executePost(vars, postUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }	
	
	/**
        Behaviour:<ul>
        <li> executes POST to <code>/vm.ashx</code> 
        <li> reads <code>"vm"</code> ("-1"|"0") and <code>"em"</code> (string|"NULL") from the JSON response
        <li> returns null on connection error or unparsable response
        </ul>
    */
	public static VoicemailSettings fetchSettings() {
        String raw = fetchRawResponse();
        VoicemailSettings result = null;
        Log2.verbose();
        if  ( raw != null ) {
            try {
                JSONObject json = new JSONObject(raw);

		   VoicemailSettings parsed = new VoicemailSettings();
                parsed.email = json.getString("em");
		  // Reverses the "NULL" encoding used by saveSettings.
		  if ( "NULL".equals(parsed.email) ) parsed.email = "";
                parsed.mode = json.getString("vm");
                result = parsed;
            } catch (Exception e) {
            	Log2.warning("MainVoicemailActivity: problem parsing response", e);
            }
        }
        return result;
	}	// fetchSettings()
}

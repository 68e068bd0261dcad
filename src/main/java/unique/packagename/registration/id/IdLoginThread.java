/*
 * Runs a login by id on its own thread: posts the user name and password as un and up to the
 * handler's authorize path, resolved through the startup helper, and turns the reply into calls on
 * the handler's callbacks. Every run calls onRequestStarted first and onRequestFinished last, and
 * all callbacks fire on this worker thread, not the UI thread. A reply longer than three
 * characters is read as JSON with l and p fields; a shorter one is read as a numeric status code.
 */
package unique.packagename.registration.id;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.util.StringUtils2;

/**
 * Thread making request for id loging.
 */
final class IdLoginThread extends Thread {
  final RegistrationHandler h;
  final String userName;
  final String password;
  final RegistrationNumber number;

  IdLoginThread(RegistrationHandler h, String userName, String password, RegistrationNumber number) {
    super();
    this.h = h;
    this.userName = userName;
    this.password = password;
    this.number = number;
  }

  @Override
  public final void run() {

    String rIdUserName = userName;
    String rIdPassword = password;
    RegistrationNumber number = this.number;

    List<NameValuePair> rAuthParams = new ArrayList<NameValuePair>(2);
    rAuthParams.add(new BasicNameValuePair("un", rIdUserName));
    rAuthParams.add(new BasicNameValuePair("up", rIdPassword));

    new StringBuilder("RegistrationHandler: id login").append(rAuthParams.toString());
    Log2.debug();

    h.callbacks.onRequestStarted();

    String rAuthResponse;
    HttpPostRequest rRequest = new HttpPostRequest();

    try {
      rAuthResponse = rRequest.executePost(
        rAuthParams, VippieApplication.getStartupHelper().resolveUrl(h.authorizeUrl)
      );
      // An empty reply and a failed request both become "001", which has length 3, takes the
      // status branch below and parses to 1, giving onConnectionFailed.
      if (StringUtils2.isEmpty(rAuthResponse)) {
        rAuthResponse = new String("001");
      }
    } catch (Exception e) {
      Log2.warning("Error sending login by id request ", e);
      rAuthResponse = new String("001");
    }

    if (rAuthResponse.length() > 3) {
      RegistrationHandler p = h;
      try {
        JSONObject rJson = new JSONObject(rAuthResponse);
        String login = rJson.getString("l");
        String pass = rJson.getString("p");
        // An empty l or p counts as a rejected login; when both are present, the returned pair
        // goes on together with the submitted user name and number. A missing key throws
        // JSONException and is only logged.
        if ("".equals(login) || "".equals(pass)) {
          p.callbacks.onWrongLoginOrPassword();
        } else {
          p.callbacks.onLoggedIn(login, pass, rIdUserName, number);
        }
      } catch (JSONException e) {
        Log2.verbose(
          "Registration Activity login id: error or not a JsonObject", e
        );
      }

      p.callbacks.onRequestFinished();

    } else {
      RegistrationHandler p = h;
      int rCode = 0;
      try {
        // A short reply that is not a number leaves rCode at 0, so "abc" ends in onUnknownError,
        // while "445" ends in onNotActivated.
        rCode = Integer.parseInt(rAuthResponse);
        Log2.debug();
      } catch (Exception e) {
        e.printStackTrace();
      }

      switch (rCode) {
        case 1:
          p.callbacks.onConnectionFailed();
          break;
        case 400:
        case 406:
          p.callbacks.onWrongLoginOrPassword();
          break;
        case 445:
          p.callbacks.onNotActivated();
          break;
        case 451:
          p.callbacks.onTooManyDevices();
          break;
        default:
          p.callbacks.onUnknownError();
          break;
      }
      p.callbacks.onRequestFinished();
    }
  }
  
}

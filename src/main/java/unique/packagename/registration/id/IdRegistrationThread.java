/*
 * Runs a registration by id on its own thread: posts os=and, the user name, password, email and
 * code -3 to the handler's register path, resolved through the startup helper, and maps the
 * numeric reply to one callback. onRequestStarted comes first and onRequestFinished last on every
 * path, and the callbacks run on this worker thread.
 */
package unique.packagename.registration.id;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.util.StringUtils2;

/**
 * Makes http query for registration by id request to proper service.
 */
final class IdRegistrationThread extends Thread {
  final RegistrationHandler handler;
  final String userName;
  final String password;
  final String email;

  IdRegistrationThread(
    RegistrationHandler handler, String userName, String password, String email
  ) {
    super();
    this.handler = handler;
    this.userName = userName;
    this.password = password;
    this.email = email;
  }

  @Override
  public final void run() {

    RegistrationHandler h = handler;

    String rUserName = userName;
    String rPassword = password;
    String rEmail = email;

    List<NameValuePair> rIdParams = new ArrayList<NameValuePair>(5);
    rIdParams.add(new BasicNameValuePair("os", "and"));
    rIdParams.add(new BasicNameValuePair("un", rUserName));
    rIdParams.add(new BasicNameValuePair("up", rPassword));
    rIdParams.add(new BasicNameValuePair("em", rEmail));
    rIdParams.add(new BasicNameValuePair("code", "-3"));

    new StringBuilder("RegistrationHandler: id registration").append(rIdParams.toString());
    Log2.debug();

    h.callbacks.onRequestStarted();

    String rIdResponse;

    HttpPostRequest rRequest = new HttpPostRequest();
    try {
      rIdResponse = rRequest.executePost(
        rIdParams, VippieApplication.getStartupHelper().resolveUrl(h.registerUrl)
      );
      // Empty replies and request failures both become "001", which parses to 1 and so reports
      // onConnectionFailed.
      if (StringUtils2.isEmpty(rIdResponse)) {
        rIdResponse = new String("001");
      }
    } catch (Exception e) {
      Log2.warning("Error sending registration by id request ", e);
      rIdResponse = new String("001");
    }

    int rCode = 0;
    try {
      // A reply that is not a plain integer leaves rCode at 0 and falls through to onUnknownError.
      rCode = Integer.parseInt(rIdResponse);
      Log2.debug();
    } catch (Exception e) {
      e.printStackTrace();
    }

    switch (rCode) {
      case 1:
        h.callbacks.onConnectionFailed();
        break;
      // Success hands back the submitted name and password, not values taken from the reply.
      case 201:
        h.callbacks.onRegistered(rUserName, rPassword);
        break;
      case 408:
        h.callbacks.onUsedVippieId();
        break;
      case 409:
        h.callbacks.onUsedEmail();
        break;
      case 410:
        h.callbacks.onWrongEmail();
        break;
      default:
        h.callbacks.onUnknownError();
        break;
    }

    h.callbacks.onRequestFinished();
  }

}

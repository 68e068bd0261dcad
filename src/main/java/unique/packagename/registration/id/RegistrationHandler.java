package unique.packagename.registration.id;

import android.content.Context;

/**
 * Handler for registration procedure. Holds the service paths and callbacks used by the http
 * queries connected with registration by id.
 */
public final class RegistrationHandler {

  private Context context;
  RegistrationCallback callbacks;
  
  /**
   * Paths are relative and are passed to the startup helper's getServiceUrl to build the full
   * request address.
   */
  String registerUrl = "/register.ashx";
  String authorizeUrl = "/authorize.ashx";

  public RegistrationHandler(Context context, RegistrationCallback callbacks) {

    this.context = context;
    this.callbacks = callbacks;
  }

  public final void register(String userName, String password, String email) {
    new IdRegistrationThread(this, userName, password, email).start();
  }

}

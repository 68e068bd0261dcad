/*
 * Holds the values entered for one registration by id, together with the fragment they came from.
 * All of them are fixed at construction; only the pending and running flags can change, and both
 * start false.
 */
package unique.packagename.registration.id;

/**
 * Input during registration by id.
 */
final class RegistrationInput {

  public final String userName;
  public final String password;
  public final String email;
  public final String token;
  final RegistrationFragment f;

  public boolean pending;
  public boolean running;

  public RegistrationInput(
      RegistrationFragment fragment,
      String userName,
      String password,
      String email,
      String token) {
    f = fragment;
    this.userName = userName;
    this.password = password;
    this.email = email;
    this.token=token;
    pending = false;
    running = false;
  }

}

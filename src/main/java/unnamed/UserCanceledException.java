/*
 * A credential failure whose type string is fixed to the platform's user-canceled type; only the
 * message varies.
 */
package unnamed;

public final class UserCanceledException extends CredentialFailure {
   public UserCanceledException(String message) {
      super("android.credentials.CreateCredentialException.TYPE_USER_CANCELED", message);
   }
}

/*
 * Mutable holder of sign-in settings kept in public fields; the scope set and extension map start
 * empty, the flags false, and the strings and account null until callers fill them.
 */
package unnamed;

import android.accounts.Account;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Sign-in options being put together before they become a GoogleSignInOptions.
 */
public final class SignInOptionsBuilder {
    public HashSet scopes = new HashSet();
    public HashMap extensions = new HashMap();
    public boolean serverAuthCodeRequested;
    public boolean forceCodeForRefreshToken;
    public boolean idTokenRequested;
    public String serverClientId;
    public Account account;
    public String hostedDomain;
    public String logSessionId;
}

/*
 * Builds a Google Play services client for the sign-in service. The constructor merges any passed
 * GoogleSignInOptions with the scopes from ClientConfig, adjusts the scope set and stores the
 * result in signInOptions; the overrides give the service descriptor, the start action, the
 * minimum services version, and how a returned binder becomes an interface.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SignInServiceClient extends GmsServiceClient {
    public final GoogleSignInOptions signInOptions;

    public SignInServiceClient(Context context, Looper looper, ClientConfig clientConfig, GoogleSignInOptions googleSignInOptions, ConnectionListener connectionListener, ConnectionListener connectionListener2) {
        super(context, looper, 91, clientConfig, connectionListener, connectionListener2, 0);
        Set set = (Set) clientConfig.scopes;
        SignInOptionsBuilder builder;
        // With options given, the builder starts as a field-by-field copy of them; the scope set
        // is copied into a new HashSet, so later additions do not change the passed options.
        if (googleSignInOptions != null) {
            builder = new SignInOptionsBuilder();
            builder.scopes = new HashSet();
            builder.extensions = new HashMap();
            builder.scopes = new HashSet(googleSignInOptions.f);
            builder.serverAuthCodeRequested = googleSignInOptions.i;
            builder.forceCodeForRefreshToken = googleSignInOptions.j;
            builder.idTokenRequested = googleSignInOptions.h;
            builder.serverClientId = googleSignInOptions.k;
            builder.account = googleSignInOptions.g;
            builder.hostedDomain = googleSignInOptions.l;
            builder.extensions = GoogleSignInOptions.d(googleSignInOptions.m);
            builder.logSessionId = googleSignInOptions.n;
        } else {
            builder = new SignInOptionsBuilder();
            builder.scopes = new HashSet();
            builder.extensions = new HashMap();
        }
        // A newly generated log session id replaces any copied one, so each client gets its own.
        builder.logSessionId = SessionIds.generate();
        // The ClientConfig scopes are added on top of whatever the passed options already request.
        if (!set.isEmpty()) {
            for (Scope scope : (Set<Scope>) set) {
                builder.scopes.add(scope);
                builder.scopes.addAll(Arrays.asList(new Scope[0]));
            }
        }
        HashSet hashSet = builder.scopes;
        // When constant r is present, constant q is removed, so the two are not both kept.
        if (hashSet.contains(GoogleSignInOptions.r)) {
            Scope scope2 = GoogleSignInOptions.q;
            if (hashSet.contains(scope2)) {
                hashSet.remove(scope2);
            }
        }
        // An id-token request adds scope p unless the options name an account and carry no scopes.
        if (builder.idTokenRequested && (builder.account == null || !hashSet.isEmpty())) {
            hashSet.add(GoogleSignInOptions.p);
        }
        this.signInOptions = new GoogleSignInOptions(3, new ArrayList(hashSet), builder.account, builder.idTokenRequested, builder.serverAuthCodeRequested, builder.forceCodeForRefreshToken, builder.serverClientId, builder.hostedDomain, builder.extensions, builder.logSessionId);
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields no interface.
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        // queryLocalInterface returns the in-process implementation when there is one; otherwise
        // calls go through a new SignInServiceProxy over the binder.
        return iInterfaceQueryLocalInterface instanceof SignInServiceProxy ? (SignInServiceProxy) iInterfaceQueryLocalInterface : new SignInServiceProxy(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService", 1);
    }

    @Override
    public final String getServiceDescriptor() {
        // Returns the same descriptor string that createServiceInterface queries for.
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }
}

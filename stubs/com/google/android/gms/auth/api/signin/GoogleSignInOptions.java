// Stand-in for Play services' GoogleSignInOptions: what a Google sign-in asks for (scopes, account, tokens).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Options of a Google sign-in: f the scopes, g the account to sign in with (null to let the user
 * choose), h/i/j whether an ID token, a server auth code and a refresh-token code are requested,
 * k the server client id, l the hosted domain, m the extensions (as type/extension entries; d turns
 * them back into a map), n the log session id.
 */
public final class GoogleSignInOptions {
    /** The "openid" scope an ID token needs. */
    public static final Scope p = new Scope("openid");
    /** The limited games scope, dropped when the full games scope r is asked for too. */
    public static final Scope q = new Scope("https://www.googleapis.com/auth/games_lite");
    /** The full games scope. */
    public static final Scope r = new Scope("https://www.googleapis.com/auth/games");

    public final int versionCode;
    public final ArrayList f;
    public final Account g;
    public final boolean h;
    public final boolean i;
    public final boolean j;
    public final String k;
    public final String l;
    public final ArrayList m;
    public final String n;

    public GoogleSignInOptions(int versionCode, ArrayList scopes, Account account, boolean idTokenRequested, boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId, String hostedDomain, HashMap extensions, String logSessionId) {
        this.versionCode = versionCode;
        this.f = scopes;
        this.g = account;
        this.h = idTokenRequested;
        this.i = serverAuthCodeRequested;
        this.j = forceCodeForRefreshToken;
        this.k = serverClientId;
        this.l = hostedDomain;
        this.m = new ArrayList();
        for (Object entry : extensions.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            this.m.add(new AbstractMap.SimpleImmutableEntry(pair.getKey(), pair.getValue()));
        }
        this.n = logSessionId;
    }

    /** The extensions list as a map from type to extension; null gives an empty map. */
    public static HashMap d(List extensions) {
        HashMap map = new HashMap();
        if (extensions == null) {
            return map;
        }
        for (Object entry : extensions) {
            Map.Entry pair = (Map.Entry) entry;
            map.put(pair.getKey(), pair.getValue());
        }
        return map;
    }
}

// Stand-in for Play services' Scope: an OAuth scope a sign-in asks for, compared by its URI.
package com.google.android.gms.common.api;

/**
 * An OAuth 2.0 scope, named by its URI (or a short name such as "openid").
 */
public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Scope && this.scopeUri.equals(((Scope) obj).scopeUri);
    }

    @Override
    public int hashCode() {
        return this.scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return this.scopeUri;
    }
}

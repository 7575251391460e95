// Stand-in for Firebase Installations' registrar: the installation id is made and kept on this device only.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import unnamed.ComponentResolver;

/**
 * The installations component is the app's installation id. The real service registers the id
 * with a server; here it is a random UUID made on first use, kept in the app's private
 * preferences and never sent anywhere.
 */
public final class FirebaseInstallationsRegistrar {
    private FirebaseInstallationsRegistrar() {
    }

    public static Object a(ComponentResolver container) {
        Context context = (Context) container.get(Context.class);
        SharedPreferences preferences = context.getSharedPreferences("installation_id", Context.MODE_PRIVATE);
        synchronized (FirebaseInstallationsRegistrar.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).apply();
            }
            return id;
        }
    }
}

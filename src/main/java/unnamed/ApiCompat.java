/*
 * Wraps three platform calls: turning on identity sharing in broadcast options, clearing the
 * system-provider requirement on a credential option builder, and sending a broadcast with options
 * and no receiver permission.
 */
package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.credentials.CredentialOption;
import android.os.Bundle;

public abstract class ApiCompat {
   public static BroadcastOptions enableShareIdentity(BroadcastOptions options) {
      return options.setShareIdentityEnabled(true);
   }

   public static CredentialOption.Builder disableSystemProviderRequired(CredentialOption.Builder builder) {
      return builder.setIsSystemProviderRequired(false);
   }

   public static void sendBroadcastCompat(Context context, Intent intent, Bundle options) {
      context.sendBroadcast(intent, null, options);
   }
}

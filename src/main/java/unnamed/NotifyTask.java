/*
 * Runs one of two actions for a message and returns UnitValue.INSTANCE. Mode 0 refreshes
 * notifications and shortcuts on the held MainActivity, or the caller card's privacy when none is
 * held. Any other mode clears kind10's setup and dismisses the caller card for the workspace.
 */
package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

public final class NotifyTask implements CancelCheck {
   public final int mode;
   public final String message;

   public NotifyTask(int mode, String message) {
      this.mode = mode;
      this.message = message;
   }

   @Override
   public final Object run() {
      int mode = this.mode;
      UnitValue result = UnitValue.INSTANCE;
      String message = this.message;
      switch (mode) {
         case 0: {
            MainActivity activity = (MainActivity) AssistantRuntime.activityRef.get();
            if (activity != null) {
               // A held but destroyed activity gets no refresh, and the caller-card fallback is
               // skipped too.
               if (!activity.isDestroyed()) {
                  activity.refreshNotificationsAndShortcuts(message);
               }
            } else {
               OverlayState card = CallerCardController.activeCard;
               CallerCardController.refreshPrivacy(message);
            }
            break;
         }
         default: {
            CloudAccountManager.kind10.clearSetup(message);
            OverlayState card = CallerCardController.activeCard;
            CallerCardController.dismissForWorkspace(message);
         }
      }

      return result;
   }
}

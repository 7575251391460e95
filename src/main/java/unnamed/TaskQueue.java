/*
 * A queue of command messages. enqueueCommand and deferCommand wrap a template and its arguments
 * in a FormattedMessage and append it to the queued or deferred list. The BaseQueue overrides test
 * and return those two lists directly. The remaining maps, lists and counters are not used by any
 * method in this class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskQueue extends BaseQueue {
   public CommandListener listener;
   public int maxRetries;
   public final HashMap sentByKey = new HashMap<>();
   public final ArrayList pendingCommands = new ArrayList<>();
   public final HashMap commandsByKey = new HashMap<>();
   public final ArrayList sentCommands = new ArrayList<>();
   public final ArrayList completedCommands = new ArrayList<>();
   public final ArrayList deferredCommands = new ArrayList<>();
   public final ArrayList queuedCommands = new ArrayList<>();
   public int retryCount;

   @Override
   public final boolean hasQueuedCommands() {
      return !this.queuedCommands.isEmpty();
   }

   @Override
   public final boolean hasDeferredCommands() {
      return !this.deferredCommands.isEmpty();
   }

   @Override
   public final ArrayList getQueuedCommands() {
      // The live list is returned, not a copy, so changes made by callers change the queue itself.
      return this.queuedCommands;
   }

   @Override
   public final ArrayList getDeferredCommands() {
      return this.deferredCommands;
   }

   public final void enqueueCommand(MessageTemplate template, Object... args) {
      FormattedMessage message = new FormattedMessage(template, args);
      this.queuedCommands.add(message);
   }

   /**
    * Deferred messages go to a separate list from queued ones, and hasDeferredCommands reports on
    * that list alone.
    */
   public final void deferCommand(MessageTemplate template, Object... args) {
      FormattedMessage message = new FormattedMessage(template, args);
      this.deferredCommands.add(message);
   }
}

/*
 * Gathers unrelated static helpers, none of which calls another except through
 * hasSessionAccessNotice and sneakyRethrow. They build a buffered or overflow-dropping queue from
 * a capacity code and policy, merge channel configuration, compute the last element of an int
 * progression, read session and workspace JSON to decide access notices and workspace ownership,
 * and run a suspend block directly on a coroutine. The session and workspace checks read the
 * shared volatile appContext, so they return their fallback answers until it has been set.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.belnolia.belnolia_crm.R;
import com.google.android.gms.common.api.Status;

import java.util.AbstractMap;
import java.util.Set;

import org.json.JSONObject;

public abstract class ChannelUtils {
   public static volatile SharedScope defaultScope;
   /**
    * Read by hasSessionAccessNotice and isCloudWorkspaceMatch; while it is null they return false
    * and true respectively.
    */
   public static volatile Context appContext;
   public static final StateMarker noOwnerMarker = new StateMarker(1, "NO_OWNER");
   public static final Object lock = new Object();

   public abstract Object getState();

   public abstract ChannelUtils withTag(String tag, FrameHandler handler);

   /**
    * Maps a capacity code and overflow policy onto a queue; bit 2 of mask discards the given
    * policy and uses SUSPEND. With SUSPEND, positive capacities below Integer.MAX_VALUE give a
    * BufferedQueue of that size; any other policy gives an OverflowQueue of that size. For
    * example, createChannel(5, p, 2) yields BufferedQueue(5) whatever p is.
    */
   public static BufferedQueue createChannel(int capacity, OverflowPolicy overflow, int mask) {
      OverflowPolicy suspend = OverflowPolicy.SUSPEND;
      OverflowPolicy policy;
      if((mask & 2) != 0) {
         policy = suspend;
      } else {
         policy = overflow;
      }

      BufferedQueue queue;
      if(capacity != -2) {
         if(capacity != -1) {
            if(capacity != 0) {
               if(capacity != Integer.MAX_VALUE) {
                  if(policy == suspend) {
                     queue = new BufferedQueue(capacity);
                  } else {
                     queue = new OverflowQueue(capacity, policy);
                  }
               } else {
                  queue = new BufferedQueue(Integer.MAX_VALUE);
               }
            } else if(policy == suspend) {
               // Capacity 0 with SUSPEND keeps a zero-size BufferedQueue; with another policy it
               // becomes a one-slot OverflowQueue.
               queue = new BufferedQueue(0);
            } else {
               queue = new OverflowQueue(1, policy);
            }
         } else if(policy == suspend) {
            policy = OverflowPolicy.DROP_OLDEST;
            queue = new OverflowQueue(1, policy);
         } else {
            ArgumentErrors.throwIllegalArgumentMessage("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            queue = null;
         }
      } else if(policy == suspend) {
         // Capacity -2 with SUSPEND takes its size from BufferDefaults.defaultCapacity; with
         // another policy it becomes a one-slot OverflowQueue.
         Object empty = BufferedQueue.EMPTY;
         Declaration.Companion.getClass();
         capacity = BufferDefaults.defaultCapacity;
         queue = new BufferedQueue(capacity);
      } else {
         queue = new OverflowQueue(1, policy);
      }

      return queue;
   }

   /**
    * Reads the stored cloud.session credential and applies hasAccessNotice to it; a missing
    * credential reaches hasAccessNotice as null and gives false. Any exception, such as malformed
    * JSON in the stored value, gives true, so a read failure counts as having a notice.
    */
   public static boolean hasSessionAccessNotice() {
      Context context = appContext;
      if(context == null) {
         return false;
      }

      try {
         String session = CredentialStore.instance.getCredential(context, "cloud.session");
         return hasAccessNotice(session != null ? new JSONObject(session) : null);
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * A notice needs a non-empty user.id and then either legal.required set to true or a deletion
    * status of pending, finalizing or deleted; a null session has none.
    */
   public static boolean hasAccessNotice(JSONObject session) {
      boolean legalRequired = false;
      if(session == null) {
         return false;
      } else {
         JSONObject user = session.optJSONObject("user");
         String status = null;
         String userId;
         if(user != null) {
            userId = user.optString("id");
         } else {
            userId = null;
         }

         // optString returns an empty string rather than null for a missing id, so the isEmpty
         // check is what rejects an absent id.
         if(userId == null || KotlinTextUtils.isEmpty(userId)) {
            return false;
         } else {
            JSONObject legal = session.optJSONObject("legal");
            if(legal != null && legal.optBoolean("required", false)) {
               legalRequired = true;
            }

            if(legalRequired) {
               return true;
            } else {
               // Example: user.id "u1", no legal object and deletion.status "finalizing" gives
               // true; the same session with status "active" gives false, as does a deletion
               // object without a status, which optString reads as an empty string.
               Set deletionStates = ArraySets.of(new String[]{"pending", "finalizing", "deleted"});
               JSONObject deletion = session.optJSONObject("deletion");
               if(deletion != null) {
                  status = deletion.optString("status");
               }

               return ListUtils.contains(deletionStates, status);
            }
         }
      }
   }

   /**
    * Appends the class's simple name, an opening brace and the identity hash in hex, as in Foo{
    * followed by hex digits. Anonymous classes have an empty simple name, so the full name is cut
    * after its last dot instead, giving names like Outer$1.
    */
   public static void appendObjectTag(Object object, StringBuilder builder) {
      if(object == null) {
         builder.append("null");
      } else {
         String name = object.getClass().getSimpleName();
         if(name.length() <= 0) {
            name = object.getClass().getName();
            int lastDot = name.lastIndexOf('.');
            if(lastDot > 0) {
               name = name.substring(lastDot + 1);
            }
         }

         builder.append(name);
         builder.append('{');
         builder.append(Integer.toHexString(System.identityHashCode(object)));
      }
   }

   /**
    * Any level below 1, including 0 and negatives, is passed to CheckFailures.error with the value
    * appended to the message.
    */
   public static final void checkParallelism(int parallelism) {
      if(parallelism < 1) {
         CheckFailures.error(Messages.withValue(parallelism, "Expected positive parallelism level, but got "));
      }

   }

   /**
    * Picks ResolvableStatusError when status.g is set, otherwise a plain StatusError around the
    * same status.
    */
   public static StatusError createResult(Status status) {
      if(status.g != null) {
         return new ResolvableStatusError(status);
      }

      return new StatusError(status);
   }

   /**
    * Merges a requested context, capacity and overflow policy into an existing config. Mask bits
    * replace arguments with defaults: bit 1 gives EmptyNode.INSTANCE as the context, bit 2 gives
    * capacity -3, bit 4 gives SUSPEND. The requested context is combined with the current one
    * through plus.
    */
   public static FlowSource updateChannelConfig(ChannelConfig config, ContextElement element, int capacity, OverflowPolicy overflow, int mask) {
      ContextChain requested = element;
      if((mask & 1) != 0) {
         requested = EmptyNode.INSTANCE;
      }

      if((mask & 2) != 0) {
         capacity = -3;
      }

      OverflowPolicy suspend = OverflowPolicy.SUSPEND;
      if((mask & 4) != 0) {
         overflow = suspend;
      }

      OverflowPolicy currentOverflow = config.overflow;
      int currentCapacity = config.capacity;
      ContextChain currentContext = config.context;
      ContextChain merged = requested.plus(currentContext);
      // Only a SUSPEND request inherits the current overflow policy and combines capacities; any
      // other policy keeps the requested capacity and overflow as they are. With SUSPEND, -3 on
      // either side yields the other side's capacity, a current -2 keeps the requested one, a
      // requested -2 takes the current one, and two ordinary values add: current 10 and requested
      // 5 give 15.
      if(overflow == suspend) {
         if(currentCapacity != -3) {
            if(capacity != -3) {
               if(currentCapacity != -2) {
                  if(capacity != -2) {
                     capacity += currentCapacity;
                     // Sum overflowed: treat as unlimited
                     if(capacity < 0) {
                        capacity = Integer.MAX_VALUE;
                     }
                  } else {
                     capacity = currentCapacity;
                  }
               }
            } else {
               capacity = currentCapacity;
            }
         }

         overflow = currentOverflow;
      }

      // When context, capacity and overflow all match, the same config instance is returned
      // instead of an equal new one.
      if(Equality.equal(merged, currentContext) && capacity == currentCapacity && overflow == currentOverflow) {
         return config;
      }

      return new ChannelConfig(config.kind, merged, capacity, overflow);
   }

   /**
    * Returns the last value reached stepping from start toward end: end moved back by the
    * difference of the two remainders modulo the step. Java's % can be negative, so each remainder
    * is shifted into 0 to step-1. Trace start 0, end 10, step 3: remainders 1 and 0, difference 1,
    * result 9. If start is not before end in the step's direction, end itself is returned.
    */
   public static final int getProgressionLast(int start, int end, int step) {
      if(step > 0) {
         if(start < end) {
            int endMod = end % step;
            int endRem = endMod < 0 ? endMod + step : endMod;
            int startMod = start % step;
            int diff = (endRem - (startMod < 0 ? startMod + step : startMod)) % step;
            return end - (diff < 0 ? diff + step : diff);
         }
      } else {
         // A non-negative step on this branch can only be 0, which is rejected.
         if(step >= 0) {
            ArgumentErrors.throwIllegalArgumentMessage("Step is zero.");
            return 0;
         }

         // Mirrors the positive case: start 10, end 0, step -3 gives remainders 1 and 0,
         // difference 1, result 1, the last of 10, 7, 4, 1.
         if(start > end) {
            int absStep = -step;
            int startMod = start % absStep;
            int startRem = startMod < 0 ? startMod + absStep : startMod;
            int endMod = end % absStep;
            int diff = (startRem - (endMod < 0 ? endMod + absStep : endMod)) % absStep;
            return (diff < 0 ? diff + absStep : diff) + end;
         }
      }

      return end;
   }

   /**
    * Decides whether the workspace owner of business is the signed-in cloud user. The owner comes
    * from settings.cloudWorkspace.userId, otherwise from FollowUpReminders.KIND_3 for the active
    * business id. No app context answers true; any exception, including a null owner id reaching
    * equals, answers false.
    */
   public static boolean isCloudWorkspaceMatch(JSONObject business) {
      Context context = appContext;
      if(context == null) {
         return true;
      }

      try {
         JSONObject settings = business.optJSONObject("settings");
         JSONObject workspace;
         if(settings != null) {
            workspace = settings.optJSONObject("cloudWorkspace");
         } else {
            workspace = null;
         }

         String ownerId;
         if(workspace == null || (ownerId = workspace.optString("userId", null)) == null) {
            ownerId = FollowUpReminders.KIND_3.ownerIdOf(context, CloudAccountManager.getActiveBusinessId(business));
         }

         return ownerId.equals(CloudAccountManager.getCloudUserId(context));
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Invokes block directly with receiver and coroutine as its continuation, then settles the
    * outcome itself. A block that suspends returns COROUTINE_SUSPENDED, which is passed through.
    * Any other result, including a thrown Throwable wrapped as ExceptionalCompletion, goes to
    * tryResume; if that leaves the coroutine waiting on children the caller also gets
    * COROUTINE_SUSPENDED, otherwise onStart runs and the state's failure is thrown or its value
    * unwrapped and returned.
    */
   public static final Object runUnintercepted(ForwardingObserver coroutine, ForwardingObserver receiver, SuspendBlock block) {
      try {
         Object result;
         try {
            // Lets the checked dispatch exception be caught below
            if(false) {
               throw (CoroutineDispatcherException)null;
            }
            IntrinsicsHelper.probe(2, block);
            result = block.invoke(receiver, coroutine);
         } catch (CoroutineDispatcherException e) {
            Throwable cause;
            coroutine.resumeWithException(new ExceptionalCompletion(cause = e.cause, false));
            throw cause;
         } catch (Throwable e) {
            result = new ExceptionalCompletion(e, false);
         }

         Object outcome = Suspension.COROUTINE_SUSPENDED;
         if(result != outcome) {
            Object state = coroutine.tryResume(result);
            if(state != Entries.completingWaitingChildrenState) {
               coroutine.onStart();
               if(state instanceof ExceptionalCompletion) {
                  throw ((ExceptionalCompletion)state).cause;
               }

               outcome = Entries.unwrap(state);
            }
         }

         return outcome;
      } catch (Throwable thrown) {
         // Everything escaping is rethrown unchanged, checked exceptions included.
         throw sneakyRethrow(thrown);
      }
   }

   /**
    * Returns the package that owns the common_google_play_services_unknown_issue string resource,
    * falling back to this app's own package name when that resource cannot be resolved.
    */
   public static String getGmsPackageName(Context context) {
      try {
         return context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
      } catch (Resources.NotFoundException e) {
         return context.getPackageName();
      }
   }

   /**
    * Returns target with the entries of other added; when other is empty, target comes back
    * untouched as the same instance. An immutable target is copied first and left unchanged, so
    * callers must use the returned map.
    */
   public static final FieldMap mergeMaps(Object target, Object other) {
      FieldMap merged = (FieldMap)target;
      AbstractMap additions = (FieldMap)other;
      if(!additions.isEmpty()) {
         if(!merged.mutable) {
            merged = merged.copy();
         }

         merged.ensureMutable();
         if(!additions.isEmpty()) {
            merged.putAll(additions);
         }
      }

      return merged;
   }

   /**
    * The unchecked cast to a type variable lets a checked Throwable leave without a throws clause.
    * It never returns, and the RuntimeException return type lets callers write throw
    * sneakyRethrow(t) so the compiler sees that path end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

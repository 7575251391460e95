/*
 * Holds an already resolved value as channel state. getState returns it. withTag keeps this object
 * when the predicate, which must return a Boolean, accepts the value. Otherwise it replaces it
 * with a RejectedValue carrying the tag, continuation and mode.
 */
package unnamed;

public final class ResolvedValue extends ChannelUtils {
   public final Object value;
   public final int mode;
   public final CloudAccountManager continuation;

   public ResolvedValue(Object value, int mode, CloudAccountManager continuation) {
      super();
      this.value = value;
      this.mode = mode;
      this.continuation = continuation;
   }

   @Override
   public final Object getState() {
      return this.value;
   }

   @Override
   public final ChannelUtils withTag(String tag, FrameHandler predicate) {
      return ((Boolean)predicate.accept(this.value)).booleanValue()?this:new RejectedValue(this.value, tag, this.continuation, this.mode);
   }
}

package unnamed;

public final class TransformingWrapper implements ItemSource {
   public final ItemSource source;
   public final FrameHandler transform;

   public TransformingWrapper(ItemSource source, FrameHandler transform) {
      this.transform = transform;
      // Unwrap nested wrappers so only the innermost source is kept
      if (source instanceof TransformingWrapper) {
         this.source = ((TransformingWrapper) source).source;
      } else {
         this.source = source;
      }
   }
}

package unnamed;

public final class TransformingWrapper implements ItemSource {
   public final ItemSource source;
   public final FrameHandler transform;

   public TransformingWrapper(ItemSource source, FrameHandler transform) {
      // Unwrap nested wrappers so only the innermost source is kept; the inner transform then
      // runs before this one
      if (source instanceof TransformingWrapper) {
         TransformingWrapper inner = (TransformingWrapper) source;
         this.source = inner.source;
         this.transform = new FrameHandler() {
            @Override
            public Object invoke(Object value) {
               return transform.invoke(inner.transform.invoke(value));
            }
         };
      } else {
         this.source = source;
         this.transform = transform;
      }
   }
}

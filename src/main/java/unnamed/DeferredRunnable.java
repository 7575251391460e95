package unnamed; public class DeferredRunnable { }

package unnamed; public class ProgressRunnable { }

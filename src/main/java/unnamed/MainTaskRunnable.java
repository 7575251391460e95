package unnamed; public class MainTaskRunnable { }

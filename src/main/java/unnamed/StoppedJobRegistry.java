package unnamed; public class StoppedJobRegistry { }

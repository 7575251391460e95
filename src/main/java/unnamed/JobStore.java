package unnamed; public class JobStore { }

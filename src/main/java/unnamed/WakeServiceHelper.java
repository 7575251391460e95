package unnamed; public class WakeServiceHelper { }

package unnamed; public class WakeServiceControl { }

package unnamed; public class WakeListening { }

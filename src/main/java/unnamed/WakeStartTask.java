package unnamed; public class WakeStartTask { }

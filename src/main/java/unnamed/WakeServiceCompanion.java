package unnamed; public class WakeServiceCompanion { }

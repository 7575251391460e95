package unnamed; public class InterruptionTask { }

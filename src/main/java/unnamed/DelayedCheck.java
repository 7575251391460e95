package unnamed; public class DelayedCheck { }

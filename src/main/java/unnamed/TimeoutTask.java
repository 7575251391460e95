package unnamed; public class TimeoutTask { }

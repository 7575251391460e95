package unnamed; public class StatelessFunction { }

package unnamed; public class OpDispatcher { }

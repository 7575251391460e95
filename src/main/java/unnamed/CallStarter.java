package unnamed; public class CallStarter { }

package unnamed; public class StatelessOperation { }

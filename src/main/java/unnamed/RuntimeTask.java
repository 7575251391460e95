package unnamed; public class RuntimeTask { }

package unnamed; public class ResultAdapter { }

package unnamed; public class BusinessRegistry { }

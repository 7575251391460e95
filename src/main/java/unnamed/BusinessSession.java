package unnamed; public class BusinessSession { }

package unnamed; public class ScopePredicate { }

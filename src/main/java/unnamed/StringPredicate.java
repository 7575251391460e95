package unnamed; public class StringPredicate { }

package unnamed; public class JsonFieldPredicate { }

package unnamed; public class GenerationHolder { }

package unnamed; public class SampleBlock { }

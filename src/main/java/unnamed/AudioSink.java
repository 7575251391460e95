package unnamed; public class AudioSink { }

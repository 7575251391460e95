package unnamed; public class AudioChunk { }

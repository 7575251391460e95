package unnamed; public class AudioChunkQueue { }

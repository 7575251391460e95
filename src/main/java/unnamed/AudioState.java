package unnamed; public class AudioState { }

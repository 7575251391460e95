package unnamed; public class WriteAudioTask { }

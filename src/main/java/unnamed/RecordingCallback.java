package unnamed; public class RecordingCallback { }

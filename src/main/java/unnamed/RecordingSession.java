package unnamed; public class RecordingSession { }

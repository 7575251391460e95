package unnamed; public class AudioFocusSession { }

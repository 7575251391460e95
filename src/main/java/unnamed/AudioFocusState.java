package unnamed; public class AudioFocusState { }

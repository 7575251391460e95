package unnamed; public class VoiceCapture { }

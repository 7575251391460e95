package unnamed; public class SpeechInitListener { }

package unnamed; public interface LiveVoiceCallProxy { }

package unnamed; public class PlaybackQueue { }

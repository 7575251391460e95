package unnamed; public class PlaybackClock { }

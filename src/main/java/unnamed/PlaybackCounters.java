package unnamed; public class PlaybackCounters { }

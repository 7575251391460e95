package unnamed; public class VoiceLocaleComparator { }

package unnamed; public class FocusDecision { }

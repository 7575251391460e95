package unnamed; public class FocusListener { }

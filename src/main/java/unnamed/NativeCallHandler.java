package unnamed; public class NativeCallHandler { }

package unnamed; public class JsonEntryFunction { }

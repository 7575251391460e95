package unnamed; public class ActiveCallState { }

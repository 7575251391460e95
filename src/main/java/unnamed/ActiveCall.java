package unnamed; public class ActiveCall { }

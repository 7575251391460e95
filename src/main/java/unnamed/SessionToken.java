package unnamed; public class SessionToken { }

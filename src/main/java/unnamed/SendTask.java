package unnamed; public class SendTask { }

package unnamed; public class PendingCallRequest { }

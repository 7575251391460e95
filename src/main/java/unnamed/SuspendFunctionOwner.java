package unnamed; public class SuspendFunctionOwner { }

package unnamed; public class AccountScope { }

package unnamed; public class SetMembership { }

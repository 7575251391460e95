package unnamed; public class PermissionResultHandler { }

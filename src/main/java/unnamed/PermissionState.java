package unnamed; public class PermissionState { }

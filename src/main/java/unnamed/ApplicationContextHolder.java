package unnamed; public class ApplicationContextHolder { }

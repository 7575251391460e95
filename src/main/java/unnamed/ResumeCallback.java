package unnamed; public interface ResumeCallback { }

package unnamed; public interface MainTask { }

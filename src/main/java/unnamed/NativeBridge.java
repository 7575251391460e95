package unnamed; public interface NativeBridge { }

package unnamed; public interface CallEndListener { }

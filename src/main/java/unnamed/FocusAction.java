package unnamed; public enum FocusAction { }

package unnamed; public class AudioPreparationCheck { }

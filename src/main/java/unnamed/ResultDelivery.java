package unnamed; public class ResultDelivery { }

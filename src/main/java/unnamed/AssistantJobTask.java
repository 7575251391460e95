package unnamed; public class AssistantJobTask { }

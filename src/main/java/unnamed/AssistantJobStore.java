package unnamed; public class AssistantJobStore { }

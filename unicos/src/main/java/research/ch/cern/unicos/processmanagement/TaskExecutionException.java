package research.ch.cern.unicos.processmanagement;

/**
 * Raised when an operating system task (e.g. killing a process) cannot be carried out.
 */
public class TaskExecutionException extends Exception {

  /**
   * Kept fixed so serialized instances stay compatible across builds of this class.
   */
  private static final long serialVersionUID = 1L;

  public TaskExecutionException(String message) {
    super(message);
  }

  public TaskExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}

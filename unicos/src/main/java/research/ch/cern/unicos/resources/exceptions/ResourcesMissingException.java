package research.ch.cern.unicos.resources.exceptions;

/** A resources package that is asked for is not installed. */
public class ResourcesMissingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message, with no cause.
   */
  public ResourcesMissingException(String message) {
    super(message);
  }
}

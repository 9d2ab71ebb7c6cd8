package research.ch.cern.unicos.utilities.specs;

/** A spec file could not be read. */
public class CouldNotOpenSpecsException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Used by Spec when the path is not a readable spec.
   */
  public CouldNotOpenSpecsException(String message) {
    super(message);
  }

  /**
   * Used by Spec to keep the reader's exception as cause.
   */
  public CouldNotOpenSpecsException(String message, Throwable cause) {
    super(message, cause);
  }
}

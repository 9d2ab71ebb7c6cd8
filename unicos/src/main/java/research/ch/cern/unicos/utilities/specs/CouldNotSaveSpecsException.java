package research.ch.cern.unicos.utilities.specs;

/** A spec file could not be written. */
public class CouldNotSaveSpecsException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Used by Spec for failures while writing a spec.
   */
  public CouldNotSaveSpecsException(String message) {
    super(message);
  }

  /**
   * Used by Spec to keep the writer's exception as cause.
   */
  public CouldNotSaveSpecsException(String message, Throwable cause) {
    super(message, cause);
  }
}

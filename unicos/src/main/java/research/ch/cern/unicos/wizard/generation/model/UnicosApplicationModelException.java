package research.ch.cern.unicos.wizard.generation.model;

/** An application config that cannot be created or loaded. */
public class UnicosApplicationModelException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message; no cause is kept.
   */
  public UnicosApplicationModelException(String message) {
    super(message);
  }
}

package research.ch.cern.unicos.wizard.generation.upgrade;

/** The wizard cannot upgrade the chosen application. */
public class UpgradeApplicationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message; no cause is kept.
   */
  public UpgradeApplicationException(String message) {
    super(message);
  }
}

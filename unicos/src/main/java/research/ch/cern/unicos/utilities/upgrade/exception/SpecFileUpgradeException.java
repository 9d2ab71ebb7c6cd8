package research.ch.cern.unicos.utilities.upgrade.exception;

/** A failure upgrading or restoring the specs. */
public class SpecFileUpgradeException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Message only; the handlers pass on a wrapped exception's message, not the exception itself.
   */
  public SpecFileUpgradeException(String message) {
    super(message);
  }
}

package research.ch.cern.unicos.wizard;

/** A wizard step that cannot be done. */
public class WizardException extends Exception {

  private static final long serialVersionUID = 1L;

  public WizardException(String message) {
    super(message);
  }

  /**
   * Prefer this form to keep the underlying failure's stack trace.
   */
  public WizardException(String message, Throwable cause) {
    super(message, cause);
  }
}

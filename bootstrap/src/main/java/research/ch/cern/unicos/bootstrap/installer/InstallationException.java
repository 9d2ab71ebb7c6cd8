package research.ch.cern.unicos.bootstrap.installer;

/** A component could not be installed. */
public class InstallationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * No cause is kept. Callers put the cause's message into the text.
   */
  public InstallationException(String message) {
    super(message);
  }
}

package research.ch.cern.unicos.plugins.interfaces;

/**
 * Raised when a generation step fails.
 */
public class GenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  public GenerationException(String message) {
    super(message);
  }

  public GenerationException(String message, Throwable cause) {
    super(message, cause);
  }
}

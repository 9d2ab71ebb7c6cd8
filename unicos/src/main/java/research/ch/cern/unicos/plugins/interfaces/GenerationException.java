package research.ch.cern.unicos.plugins.interfaces;

/** A generation that cannot go on; the message is shown to the user, with an optional suggested action. */
public class GenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String suggestedAction;

  public GenerationException(String message) {
    // The cast picks this constructor over the Throwable one, since a bare null matches both.
    this(message, (String) null);
  }

  public GenerationException(String message, String suggestedAction) {
    super(message);
    this.suggestedAction = suggestedAction;
  }

  public GenerationException(String message, Throwable cause) {
    super(message, cause);
    // An exception built from a cause never has a suggested action.
    this.suggestedAction = null;
  }

  /** What the user may do about it, or null. */
  public String getSuggestedAction() {
    return suggestedAction;
  }
}

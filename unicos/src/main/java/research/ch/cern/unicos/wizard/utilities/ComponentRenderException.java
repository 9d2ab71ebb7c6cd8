package research.ch.cern.unicos.wizard.utilities;

/** A panel field that cannot be rendered. */
public class ComponentRenderException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message naming the panel or field that failed.
   */
  public ComponentRenderException(String message) {
    super(message);
  }
}

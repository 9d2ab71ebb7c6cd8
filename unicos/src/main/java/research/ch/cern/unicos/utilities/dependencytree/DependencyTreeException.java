package research.ch.cern.unicos.utilities.dependencytree;

/** The dependency tree of an application's devices cannot be built. */
public class DependencyTreeException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only a message; no cause is chained.
   */
  public DependencyTreeException(String message) {
    super(message);
  }
}

/*
 * Signals that the user interrupted a generation; as a GenerationException subclass, handlers of
 * that type catch it too.
 */
package research.ch.cern.unicos.plugins.interfaces;

/** The user interrupted the generation. */
public class GenerationInterruptedException extends GenerationException {

  private static final long serialVersionUID = 1L;

  public GenerationInterruptedException(String message) {
    super(message);
  }
}

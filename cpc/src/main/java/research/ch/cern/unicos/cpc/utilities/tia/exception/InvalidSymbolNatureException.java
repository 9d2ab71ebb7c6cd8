package research.ch.cern.unicos.cpc.utilities.tia.exception;

/** A symbol resource has a nature that cannot be used or numbered. */
public class InvalidSymbolNatureException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked exception, so callers must catch it or declare it.
   */
  public InvalidSymbolNatureException(String message) {
    super(message);
  }
}

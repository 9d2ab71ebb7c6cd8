package research.ch.cern.unicos.wizard.components;

/** A value that a panel field cannot take. */
public class WrongComponentValueException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked, so every caller that sets a field value must handle rejection.
   */
  public WrongComponentValueException(String message) {
    super(message);
  }
}

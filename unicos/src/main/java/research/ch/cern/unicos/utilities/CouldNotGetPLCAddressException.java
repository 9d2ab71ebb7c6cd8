package research.ch.cern.unicos.utilities;

/** No PLC address can be given for a device element. */
public class CouldNotGetPLCAddressException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked; GenerationLogWriter writes "?" for the address instead.
   */
  public CouldNotGetPLCAddressException(String message) {
    super(message);
  }
}

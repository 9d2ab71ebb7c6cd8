package research.ch.cern.unicos.utilities.upgrade.exception;

/** A failure copying the resources package into the application. */
public class ResourcesUpgradeException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Message only, no cause; the message alone has to explain the failed copy.
   */
  public ResourcesUpgradeException(String message) {
    super(message);
  }
}

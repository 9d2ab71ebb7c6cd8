package research.ch.cern.unicos.utilities.upgrade.exception;

/** A failure upgrading the application configuration file. */
public class ConfigFileUpgradeException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Message only, no cause, so the message must name the failing file and step.
   */
  public ConfigFileUpgradeException(String message) {
    super(message);
  }
}

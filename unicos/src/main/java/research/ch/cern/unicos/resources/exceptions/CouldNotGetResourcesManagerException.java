package research.ch.cern.unicos.resources.exceptions;

/** The installed resources cannot be looked up. */
public class CouldNotGetResourcesManagerException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Only a message is kept; no cause is chained.
   */
  public CouldNotGetResourcesManagerException(String message) {
    super(message);
  }
}

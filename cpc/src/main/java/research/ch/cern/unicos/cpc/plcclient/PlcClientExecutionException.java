package research.ch.cern.unicos.cpc.plcclient;

/**
 * An exception to be thrown by any {@link PlcClient} when there is something wrong related with the underlying
 * PlcClient.
 *
 * @see PlcClient
 *
 */
public class PlcClientExecutionException extends Exception {

  /**
   * Kept fixed so serialized instances stay readable after compatible changes to the class.
   */
  private static final long serialVersionUID = 6122297758503481877L;

  public PlcClientExecutionException(String message) {
    super(message);
  }

  public PlcClientExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}

package research.ch.cern.unicos.bootstrap.repository;

/** The repositories file cannot be had or read. */
public class RepositoryLoaderException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Only a message is kept; the throwers in the loader log the cause themselves before raising
   * this.
   */
  public RepositoryLoaderException(String message) {
    super(message);
  }
}

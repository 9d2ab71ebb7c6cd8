package research.ch.cern.unicos.resources.exceptions;

/** A resources package config file could not be read. */
public class ResourcesPackageConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The cause holds the JAXB or argument error raised by the read.
   */
  public ResourcesPackageConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}

package research.ch.cern.unicos.utilities.upgrade;

import java.nio.file.Path;

/** No conversion is needed (there is no specs file); the upgrade counts as done. */
public class SpecUpgradeSkippedException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * This field is transient, so a deserialized copy carries a null path.
   */
  private final transient Path specsToUpgradePath;

  /**
   * The path may be relative; the driver makes it absolute for the result.
   */
  public SpecUpgradeSkippedException(String message, Path specsToUpgradePath) {
    super(message);
    this.specsToUpgradePath = specsToUpgradePath;
  }

  /** The specs path that was to be upgraded. */
  public Path getSpecsToUpgradePath() {
    return specsToUpgradePath;
  }
}

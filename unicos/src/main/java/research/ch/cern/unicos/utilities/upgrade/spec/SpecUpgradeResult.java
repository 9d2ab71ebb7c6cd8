package research.ch.cern.unicos.utilities.upgrade.spec;

/** The outcome of a spec upgrade: success and the path of the upgraded specs. */
public class SpecUpgradeResult {

  private final boolean success;
  private final String outputFilePath;

  /**
   * Both values are set once here and never change.
   */
  public SpecUpgradeResult(boolean success, String outputFilePath) {
    this.success = success;
    this.outputFilePath = outputFilePath;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getOutputFilePath() {
    return outputFilePath;
  }
}

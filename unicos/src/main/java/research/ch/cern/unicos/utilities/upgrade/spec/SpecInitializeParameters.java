package research.ch.cern.unicos.utilities.upgrade.spec;

/** The files of one spec conversion, as {@link SpecUpgradeInitializer} decided them (absolute paths). */
public class SpecInitializeParameters {

  private final String configFilePath;
  private final String specsModelPath;
  private final String specsToUpgradePath;
  private final String specsBackupPath;
  private final boolean preserveSheets;

  /**
   * Every field is final, so one conversion's paths cannot change after initialization decided
   * them.
   */
  public SpecInitializeParameters(String configFilePath, String specsModelPath, String specsToUpgradePath,
      String specsBackupPath, boolean preserveSheets) {
    this.configFilePath = configFilePath;
    this.specsModelPath = specsModelPath;
    this.specsToUpgradePath = specsToUpgradePath;
    this.specsBackupPath = specsBackupPath;
    this.preserveSheets = preserveSheets;
  }

  /** The conversion config the converter follows. */
  public String getConfigFilePath() {
    return configFilePath;
  }

  /** The new spec model, copied to the output before the conversion. */
  public String getSpecsModelPath() {
    return specsModelPath;
  }

  /** The output: the specs' folder and base name with the model's extension. */
  public String getSpecsToUpgradePath() {
    // For specs.xml and an .xlsx model this is specs.xlsx in the same folder.
    return specsToUpgradePath;
  }

  /** The copy of the original specs, the converter's input. */
  public String getSpecsBackupPath() {
    return specsBackupPath;
  }

  /** Whether the output keeps only the device-type sheets the original had. */
  public boolean isPreserveSheets() {
    return preserveSheets;
  }
}

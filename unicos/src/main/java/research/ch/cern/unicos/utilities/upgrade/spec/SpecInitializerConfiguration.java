package research.ch.cern.unicos.utilities.upgrade.spec;

/**
 * Where a spec upgrade finds its model and conversion config, relative to the application folder:
 * the model is {@code <modelDirectory>/<filePrefix>.xlsx} (or {@code .xml}).
 */
public class SpecInitializerConfiguration {

  private final String filePrefix;
  private final String modelDirectory;
  private final String upgradeConfigPath;

  /**
   * @param filePrefix the model's file name without extension
   * @param userResourcesDirectory the model's folder
   * @param upgradeConfigPath the conversion config
   */
  public SpecInitializerConfiguration(String filePrefix, String userResourcesDirectory, String upgradeConfigPath) {
    // The paths are relative; the initializer resolves them against the application folder, so a
    // trailing slash on the folder does no harm.
    this.filePrefix = filePrefix;
    this.modelDirectory = userResourcesDirectory;
    this.upgradeConfigPath = upgradeConfigPath;
  }

  public String getFilePrefix() {
    return filePrefix;
  }

  public String getModelDirectory() {
    return modelDirectory;
  }

  public String getUpgradeConfigPath() {
    return upgradeConfigPath;
  }
}

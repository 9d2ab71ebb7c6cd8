package research.ch.cern.unicos.resources;

import research.ch.cern.unicos.interfaces.IInstallable;

/** A sub-package (vendor module) of a resources package, installed like it and copied into the application after it. */
public class Package implements IInstallable {

  private final String groupId;
  private final String artifactId;
  private final String version;

  /**
   * Holds the coordinates as given, with no checks. ResourcesManager.getPackageFile builds the zip
   * path from them.
   */
  public Package(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public String getVersion() {
    return version;
  }
}

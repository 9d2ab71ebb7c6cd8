/*
 * Holds one component's coordinates, fixed at construction, with the mutable state that the
 * installer and catalogue fill in: description, installed flag, resource lists, launcher panel
 * path and icon path. Identity rests on group, artifact and version alone, so a component found by
 * the search and one built for the registry compare equal. Among Components, hashCode uses the
 * same three values, so one can serve as a map key or set element.
 */
package research.ch.cern.unicos.bootstrap.model;

import java.util.Objects;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.updates.registry.UabComponent;

/** A component offered by the repository manager or installed; equal when the coordinates are. */
public class Component implements IComponent {

  private final String groupId;
  private final String artifactId;
  private final String version;
  private String description;
  private boolean installed;
  private UabComponent.UabResources uabResources = new UabComponent.UabResources();
  private UabComponent.ExternalResources externalResources = new UabComponent.ExternalResources();
  /**
   * An empty string, not null, means there is no panel or icon; both setters keep this by turning
   * null into an empty string.
   */
  private String launcherPanel = "";
  private String imageLocation = "";

  public Component(String groupId, String artifactId, String version) {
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

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public boolean isInstalled() {
    return installed;
  }

  @Override
  public void setInstalled(boolean installed) {
    this.installed = installed;
  }

  @Override
  public UabComponent.UabResources getUabResources() {
    return uabResources;
  }

  @Override
  public void setUabResources(UabComponent.UabResources uabResources) {
    this.uabResources = uabResources;
  }

  @Override
  public UabComponent.ExternalResources getExternalResources() {
    return externalResources;
  }

  @Override
  public void setExternalResources(UabComponent.ExternalResources externalResources) {
    this.externalResources = externalResources;
  }

  @Override
  public String getLauncherPanel() {
    return launcherPanel;
  }

  @Override
  public void setLauncherPanel(String launcherPanel) {
    this.launcherPanel = launcherPanel == null ? "" : launcherPanel;
  }

  @Override
  public String getImageLocation() {
    return imageLocation;
  }

  @Override
  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation == null ? "" : imageLocation;
  }

  @Override
  public boolean equals(Object o) {
    // Any IComponent can equal a Component when the coordinates match; the resource lists, flags
    // and paths are ignored.
    if (!(o instanceof IComponent)) {
      return false;
    }
    IComponent c = (IComponent) o;
    return groupId.equals(c.getGroupId()) && artifactId.equals(c.getArtifactId()) && version.equals(c.getVersion());
  }

  @Override
  public int hashCode() {
    return Objects.hash(groupId, artifactId, version);
  }

  @Override
  public String toString() {
    // Prints group:artifact:version, for example g.x:tool:1.2, the form that appears in the
    // installer's error messages.
    return groupId + ":" + artifactId + ":" + version;
  }
}

/*
 * Identifies an installed resources package by group, artifact and version, both for JAXB binding
 * and as an IInstallable. JAXB uses the no-argument constructor when reading; the three-argument
 * one builds entries in code.
 */
package research.ch.cern.unicos.updates.registry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import research.ch.cern.unicos.interfaces.IInstallable;

/** A resources package installed for a component (registry entry). */
@XmlAccessorType(XmlAccessType.FIELD)
public class UabResource implements IInstallable {

  private String groupId;
  private String artifactId;
  private String version;

  public UabResource() {
  }

  public UabResource(String groupId, String artifactId, String version) {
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

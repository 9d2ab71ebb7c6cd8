/*
 * Holds one component entry of the registry as JAXB binds it. Field access maps each private field
 * to a child element of the same name. Launcher panel and image location default to empty strings
 * and both resource holders to empty objects, so an entry read without those elements still gives
 * non-null values. UabResources wraps the list of installed resources packages. ExternalResources
 * keeps any child content as raw elements so it can be marshalled back as read.
 */
package research.ch.cern.unicos.updates.registry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/** An installed component (registry entry): coordinates, launcher panel and icon files, its resources. */
@XmlAccessorType(XmlAccessType.FIELD)
public class UabComponent {

  private String groupId;
  private String artifactId;
  private String version;
  private String launcherPanel = "";
  private String imageLocation = "";
  private UabResources uabResources = new UabResources();
  private ExternalResources externalResources = new ExternalResources();

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getLauncherPanel() {
    return launcherPanel;
  }

  public void setLauncherPanel(String launcherPanel) {
    this.launcherPanel = launcherPanel;
  }

  public String getImageLocation() {
    return imageLocation;
  }

  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation;
  }

  public UabResources getUabResources() {
    return uabResources;
  }

  public void setUabResources(UabResources uabResources) {
    this.uabResources = uabResources;
  }

  public ExternalResources getExternalResources() {
    return externalResources;
  }

  public void setExternalResources(ExternalResources externalResources) {
    this.externalResources = externalResources;
  }

  /** The resources packages installed for the component. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class UabResources {
    /**
     * The field name is the element name, so each installed package appears as a repeated
     * uabResource element inside uabResources.
     */
    private List<UabResource> uabResource = new ArrayList<>();

    public List<UabResource> getUabResource() {
      return uabResource;
    }
  }

  /** Resources the component uses from outside the repository, kept as written. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class ExternalResources {
    @XmlAnyElement
    private List<Object> any = new ArrayList<>();
  }
}

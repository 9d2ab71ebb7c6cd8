/*
 * Maps one repository element of the repositories file and reads every setting from XML
 * attributes. There are only getters, so each value comes from the file or from the defaults set
 * here.
 */
package research.ch.cern.unicos.bootstrap.repositories;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An entry of the repositories file: the repository manager (its search base URL, {@code uabRepositoryManager="true"})
 * or a Maven repository.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Repository {

  @XmlAttribute
  private String id;
  /**
   * Defaults to "default" when the attribute is missing.
   */
  @XmlAttribute
  private String type = "default";
  @XmlAttribute
  private String url;
  @XmlAttribute
  private boolean uabRepositoryManager;
  @XmlAttribute
  private boolean repositoryManager;
  /**
   * Releases are on unless the file sets the attribute to false; snapshots, on the next field, are
   * off unless it sets them to true.
   */
  @XmlAttribute
  private boolean releasesRepository = true;
  @XmlAttribute
  private boolean snapshotsRepository;

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }

  public boolean getUabRepositoryManager() {
    return uabRepositoryManager;
  }

  public boolean isRepositoryManager() {
    return repositoryManager;
  }

  public boolean isReleasesRepository() {
    return releasesRepository;
  }

  public boolean isSnapshotsRepository() {
    return snapshotsRepository;
  }
}

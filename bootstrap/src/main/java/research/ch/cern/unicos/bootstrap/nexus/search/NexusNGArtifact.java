/*
 * Maps one artifact element of the search answer: a group, artifact and version plus the
 * repositories holding it, each with its files. RepositoryQuery turns it into a component only
 * when some hit has a link with the wanted extension.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** An artifact version found by the search, with the repositories and files that hold it. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nexusNGArtifact")
public class NexusNGArtifact {

  protected String groupId;
  protected String artifactId;
  protected String version;
  protected String latestRelease;
  protected String latestReleaseRepositoryId;
  protected String latestSnapshot;
  protected String latestSnapshotRepositoryId;
  protected String highlightedFragment;
  /**
   * Null when the element is absent; the search code checks for this before streaming the hits.
   */
  protected ArtifactHits artifactHits;

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public ArtifactHits getArtifactHits() {
    return artifactHits;
  }

  /** The repositories holding the artifact. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class ArtifactHits {
    /**
     * An empty list by default, so a present artifactHits element without hits yields no matches.
     */
    protected List<ArtifactHit> artifactHit = new ArrayList<>();

    public List<ArtifactHit> getArtifactHit() {
      return artifactHit;
    }
  }
}

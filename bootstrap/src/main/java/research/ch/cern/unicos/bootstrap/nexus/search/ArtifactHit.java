/*
 * Maps one artifactHit element of the search answer: the repository that holds an artifact version
 * and, under artifactLinks, each file it has there.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** An artifact in one repository, with its files. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "artifactHit")
public class ArtifactHit {

  protected String repositoryId;
  protected ArtifactLinks artifactLinks;

  public ArtifactLinks getArtifactLinks() {
    return artifactLinks;
  }

  /** The files of the artifact. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class ArtifactLinks {
    /**
     * Starts as an empty list, so callers can stream it without a null check on the list.
     */
    protected List<ArtifactLink> artifactLink = new ArrayList<>();

    public List<ArtifactLink> getArtifactLink() {
      return artifactLink;
    }
  }
}

/*
 * Root type of the answer that RepositoryQuery unmarshals and casts. It adds the found artifacts
 * under data and the repository details, and inherits the paging counts from NexusIndexerResponse.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The answer of the repository manager's search ({@code searchNGResponse}). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchNGResponse")
public class SearchNGResponse extends NexusIndexerResponse {

  protected boolean collapsed;
  protected RepoDetails repoDetails;
  /**
   * Null when the answer has no data element; the search then returns no components.
   */
  protected Data data;

  public Data getData() {
    return data;
  }

  /** The repositories the hits are in. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class RepoDetails {
    protected List<RepositoryDetail> repositoryDetail = new ArrayList<>();
  }

  /** The artifacts found. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Data {
    /**
     * Each artifact element under data goes into this list.
     */
    @XmlElement(name = "artifact")
    protected List<NexusNGArtifact> artifact = new ArrayList<>();

    public List<NexusNGArtifact> getArtifact() {
      return artifact;
    }
  }
}

/*
 * Maps the older search answer, whose data holds NexusArtifact entries; no accessor exposes the
 * list.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The answer of the repository manager's older search ({@code search-results}). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchResponse")
public class SearchResponse extends NexusIndexerResponse {

  protected Data data;

  /** The artifacts found. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Data {
    /**
     * The XML name artifact maps each such element into this list.
     */
    @XmlElement(name = "artifact")
    protected List<NexusArtifact> artifact = new ArrayList<>();
  }
}

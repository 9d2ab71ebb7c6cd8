/*
 * Holds the paging fields that both search answers share, and the two subclasses listed in
 * XmlSeeAlso inherit them. None of the fields has an accessor.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** A search response: the paging counts. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nexusIndexerResponse")
@XmlSeeAlso({ SearchNGResponse.class, SearchResponse.class })
public class NexusIndexerResponse extends NexusResponse {

  protected int totalCount;
  protected int from;
  protected int count;
  protected boolean tooManyResults;
}

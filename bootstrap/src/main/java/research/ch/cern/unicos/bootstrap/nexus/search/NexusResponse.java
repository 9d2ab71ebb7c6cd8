package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** Base of the repository manager's REST responses. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nexusResponse")
@XmlSeeAlso(NexusIndexerResponse.class)
public class NexusResponse {
}

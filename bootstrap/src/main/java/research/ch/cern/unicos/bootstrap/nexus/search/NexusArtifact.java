/*
 * Maps one artifact element of the older search answer field by field. It has no accessors, so
 * only JAXB or code in this package reaches the values.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** An artifact file found by the older search. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nexus-artifact")
public class NexusArtifact {

  protected String resourceURI;
  protected String groupId;
  protected String artifactId;
  protected String version;
  protected String classifier;
  protected String packaging;
  protected String extension;
  protected String repoId;
  protected String contextId;
  protected String pomLink;
  protected String artifactLink;
  protected String highlightedFragment;
}

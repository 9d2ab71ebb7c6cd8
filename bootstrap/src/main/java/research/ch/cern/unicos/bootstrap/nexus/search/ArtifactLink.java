/*
 * Maps one file of an artifact in the search answer; RepositoryQuery compares its extension, such
 * as jar or zip, to decide whether a version qualifies.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A file of an artifact: classifier and extension. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "artifactLink")
public class ArtifactLink {

  protected String classifier;
  protected String extension;

  public String getExtension() {
    return extension;
  }
}

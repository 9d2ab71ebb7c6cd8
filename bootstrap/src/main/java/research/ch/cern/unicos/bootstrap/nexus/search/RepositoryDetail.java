/*
 * Maps one repository element of the search answer's repoDetails, with its id, name, content
 * class, kind, policy and URL; it has no accessors.
 */
package research.ch.cern.unicos.bootstrap.nexus.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A repository of the repository manager. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repositoryDetail")
public class RepositoryDetail {

  protected String repositoryId;
  protected String repositoryName;
  protected String repositoryContentClass;
  protected String repositoryKind;
  protected String repositoryPolicy;
  protected String repositoryURL;
}

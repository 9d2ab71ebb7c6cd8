package research.ch.cern.unicos.bootstrap.repositories;

import javax.xml.bind.annotation.XmlRegistry;

/** The JAXB registry of the repositories file types. */
@XmlRegistry
public class ObjectFactory {

  /**
   * JAXBContext.newInstance on this package looks up this registry to create the root and entry
   * types.
   */
  public Repositories createRepositories() {
    return new Repositories();
  }

  public Repository createRepository() {
    return new Repository();
  }
}

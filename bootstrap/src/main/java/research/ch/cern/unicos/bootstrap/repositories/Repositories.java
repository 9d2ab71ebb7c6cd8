package research.ch.cern.unicos.bootstrap.repositories;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The repositories file: the repository manager and the Maven repositories the bootstrap uses. */
@XmlRootElement(name = "repositories")
@XmlAccessorType(XmlAccessType.FIELD)
public class Repositories {

  /**
   * One entry per repository element; a file with none has no manager entry, so loading it fails.
   */
  private List<Repository> repository = new ArrayList<>();

  public List<Repository> getRepository() {
    return repository;
  }
}

/*
 * Holds the registry of installed components read from the file named by the registryLocation
 * system property. getInstance checks the property on every call and builds a new manager whenever
 * the resolved absolute file differs from the cached one. The constructor unmarshals that file
 * with JAXB, or starts an empty UabRegistry when no file exists. Callers change the registry
 * object in memory and then call save, which writes it back in formatted form.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabRegistry;

/** The registry file named by the system property {@code registryLocation}; a missing file is an empty registry. */
public final class UabRegistryManager implements IRegistryManager {

  private static UabRegistryManager instance;

  private final File file;
  private final JAXBContext jaxb;
  private UabRegistry registry;

  private UabRegistryManager(File file) throws JAXBException {
    this.file = file;
    this.jaxb = JAXBContext.newInstance(UabRegistry.class);
    // The file is read only here. A later getInstance call for the same file returns this object
    // without reading the file again.
    this.registry = file.isFile() ? (UabRegistry) jaxb.createUnmarshaller().unmarshal(file) : new UabRegistry();
  }

  /** The manager of the registry at {@code registryLocation} (read again when that property changes). */
  public static synchronized IRegistryManager getInstance() throws CouldNotGetRegistryManagerException {
    String location = System.getProperty("registryLocation");
    if (location == null || location.isEmpty()) {
      throw new CouldNotGetRegistryManagerException("The system property registryLocation is not set");
    }
    // Made absolute so the cached file is compared with an absolute path, not a relative one that
    // depends on the working directory.
    File f = new File(location).getAbsoluteFile();
    if (instance == null || !instance.file.equals(f)) {
      try {
        instance = new UabRegistryManager(f);
      }
      catch (JAXBException e) {
        throw new CouldNotGetRegistryManagerException("Cannot read the registry " + f + ": " + e);
      }
    }
    return instance;
  }

  @Override
  public List<UabComponent> getUabComponents() {
    return registry.getUabComponents().getUabComponent();
  }

  @Override
  public UabRegistry getUabRegistry() {
    return registry;
  }

  @Override
  public synchronized void save() throws IOException {
    try {
      Marshaller m = jaxb.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      // mkdirs creates any missing folders. If they still cannot be made, marshal fails and the
      // error becomes an IOException below.
      file.getParentFile().mkdirs();
      m.marshal(registry, file);
    }
    catch (JAXBException e) {
      // A JAXB failure is rethrown as an IOException, the only checked exception the interface's
      // save declares.
      throw new IOException("Cannot write the registry " + file + ": " + e, e);
    }
  }

  /** The registry cannot be located or read. */
  public static class CouldNotGetRegistryManagerException extends Exception {
    private static final long serialVersionUID = 1L;

    public CouldNotGetRegistryManagerException(String message) {
      super(message);
    }
  }
}

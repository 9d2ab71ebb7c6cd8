/*
 * Reads device type definitions from XML files in one folder and caches each as a
 * UNICOSMetaModelExt under its type name. getDeviceType first checks the cache. On a miss it looks
 * for <typeName>.xml, unmarshals it with the shared JAXB context, wraps it and caches it. A
 * missing or unreadable file throws DeviceTypeDefinitionMissingException and caches nothing, so a
 * later call tries again.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.DeviceType;

/** The device type definitions of a folder, one {@code <TypeName>.xml} file per type, read once each. */
public class BaseDeviceTypeFactory implements IDeviceTypeFactory {

  /** A device type has no (readable) definition. */
  public static class DeviceTypeDefinitionMissingException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceTypeDefinitionMissingException(String message) {
      super(message);
    }
  }

  /**
   * Static, so every factory shares it; it is built for DeviceType on the first file read by any
   * instance.
   */
  private static JAXBContext jaxbContext;

  private final File folder;
  private final Map<String, IUNICOSMetaModel> definitions = new HashMap<>();

  public BaseDeviceTypeFactory(File folder) {
    this.folder = folder;
  }

  /** The folder of the definition files. */
  public File getFolder() {
    return folder;
  }

  @Override
  public synchronized IUNICOSMetaModel getDeviceType(String typeName) throws DeviceTypeDefinitionMissingException {
    IUNICOSMetaModel definition = definitions.get(typeName);
    if (definition == null) {
      File file = new File(folder, typeName + ".xml");
      // isFile also treats a folder with that name as a missing definition.
      if (!file.isFile()) {
        throw new DeviceTypeDefinitionMissingException("No definition of the device type " + typeName + " in " + folder);
      }
      try {
        if (jaxbContext == null) {
          jaxbContext = JAXBContext.newInstance(DeviceType.class);
        }
        definition = new UNICOSMetaModelExt((DeviceType) jaxbContext.createUnmarshaller().unmarshal(file));
      } catch (JAXBException e) {
        throw new DeviceTypeDefinitionMissingException("The definition " + file + " cannot be read: " + e);
      }
      // Only a fully read and wrapped definition reaches the cache.
      definitions.put(typeName, definition);
    }
    return definition;
  }
}

package research.ch.cern.unicos.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;

/**
 * A resources package config file: {@code <resourcesPackage><resourcesVersion>1.8.0</resourcesVersion>
 * <deviceTypes><deviceType><name>OnOff</name></deviceType>...</deviceTypes></resourcesPackage>}. An
 * application's is {@code <app>/Resources/ResourcesPackageConfig.xml}; the Siemens device order file
 * has the same form.
 */
@XmlRootElement(name = "resourcesPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourcesPackageConfig {

  /** The config file within an application. */
  public static final String FILE = "Resources/ResourcesPackageConfig.xml";

  /**
   * Field access, so the XML element name is the field name.
   */
  private String resourcesVersion;

  /**
   * Each deviceType element inside the deviceTypes wrapper becomes one entry.
   */
  @XmlElementWrapper(name = "deviceTypes")
  @XmlElement(name = "deviceType")
  private List<DeviceType> deviceTypes = new ArrayList<>();

  /** The config of an application's resources package, read afresh. */
  public static ResourcesPackageConfig getInstance(String applicationPath) throws ResourcesPackageConfigException {
    // FILE is relative and is resolved against the application folder.
    return getInstanceFromFile(new File(applicationPath, FILE).getPath());
  }

  /** The config in a file, read afresh; a missing or broken file throws. */
  public static ResourcesPackageConfig getInstanceFromFile(String absoluteFile) throws ResourcesPackageConfigException {
    try {
      // A new JAXB context and a fresh read each time, so edits to the file are always seen.
      return (ResourcesPackageConfig) JAXBContext.newInstance(ResourcesPackageConfig.class).createUnmarshaller()
          .unmarshal(new File(absoluteFile));
    } catch (JAXBException | IllegalArgumentException e) {
      throw new ResourcesPackageConfigException("Could not read the resources package config " + absoluteFile, e);
    }
  }

  /** The version of the resources package, e.g. 1.8.0. */
  public String getResourcesVersion() {
    return resourcesVersion;
  }

  /** The device types, in the file's order. */
  public List<DeviceType> getDeviceTypesList() {
    // Returns the live list.
    return deviceTypes;
  }
}

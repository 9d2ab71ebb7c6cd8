package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import research.ch.cern.unicos.core.CoreManager;

/** The device type definitions of the current application, in {@code <app>/Resources/DeviceTypes/}. */
public class DeviceTypeFactory extends BaseDeviceTypeFactory {

  /** The folder of the definitions within an application. */
  public static final String FOLDER = "Resources/DeviceTypes";

  private static DeviceTypeFactory instance;

  protected DeviceTypeFactory(File folder) {
    super(folder);
  }

  /** The factory of the current application (the folder of its UnicosApplication.xml), new when that changes. */
  public static synchronized DeviceTypeFactory getInstance() {
    File application;
    try {
      // Looked up on each call, so switching the application switches the factory.
      application = CoreManager.getITechnicalParameters().getXMLConfigMapper().getConfigResource().getFile()
          .getAbsoluteFile().getParentFile();
    } catch (IOException e) {
      // Unchecked, so callers need not declare it.
      throw new UncheckedIOException(e);
    }
    File folder = new File(application, FOLDER);
    // A new factory starts with an empty cache; the same folder keeps the definitions already
    // read.
    if (instance == null || !instance.getFolder().equals(folder)) {
      instance = new DeviceTypeFactory(folder);
    }
    return instance;
  }
}

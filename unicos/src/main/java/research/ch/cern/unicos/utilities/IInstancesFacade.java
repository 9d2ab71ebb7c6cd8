package research.ch.cern.unicos.utilities;

import java.util.List;

import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;

/**
 * An application's spec: one sheet per device type, one row per instance, keyed by
 * {@code DeviceIdentification:Name}.
 */
public interface IInstancesFacade {

  /** The sheet of that name (device type or other table), or null. */
  IDeviceType getDeviceType(String typeName);

  /** The device type sheets (those with a {@code DeviceIdentification:Name} column), in file order. */
  List<IDeviceType> getAllDeviceTypes();

  /** The table of that name that is not a device type, or null. */
  IDeviceType getExtraConfiguration(String name);

  /** The instance of any device type with that name, or null. */
  IDeviceInstance findInstanceByName(String name);

  /** The instance with that name in the given type(s, comma separated), or null. */
  IDeviceInstance findInstanceByName(String typeNames, String name);

  /**
   * The instances of a type for which a Python boolean expression holds; {@code #Family:Attribute#}
   * (quoted or not) stands for the instance's text in that column.
   */
  List<IDeviceInstance> findMatchingInstances(String typeName, String expression);

  /** The change history of the spec. */
  IProjectDocumentation getProjectDocumentation();

  /** The file the spec was read from and is saved to. */
  String getFilePath();

  /** Writes the spec back to its file, in the file's format. */
  void saveInstances() throws CouldNotSaveSpecsException;
}

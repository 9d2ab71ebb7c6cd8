package research.ch.cern.unicos.utilities;

/** Gives the device type definitions. */
public interface IDeviceTypeFactory {

  /** The definition of a device type, read once. */
  IUNICOSMetaModel getDeviceType(String typeName) throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;
}

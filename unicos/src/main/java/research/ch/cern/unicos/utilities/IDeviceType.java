package research.ch.cern.unicos.utilities;

import java.util.List;

/** One sheet of a spec: a device type and its instances. */
public interface IDeviceType {

  /** The sheet name. */
  String getDeviceTypeName();

  /** The live list of instances, in sheet order. */
  List<IDeviceInstance> getAllDeviceTypeInstances();

  /** Appends an empty instance and returns it. */
  IDeviceInstance newDeviceInstance();

  /** Removes an instance; its row goes when the spec is saved. */
  void deleteInstance(IDeviceInstance instance);
}

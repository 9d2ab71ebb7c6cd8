package research.ch.cern.unicos.core.extended.spec.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Device types by name, in the order added. */
public class DeviceTypeDataDTO {

  private final Map<String, DeviceTypeDTO> deviceTypes = new LinkedHashMap<>();

  /**
   * This is the live map, so entries put here are seen by getDeviceType and replaced by
   * addDeviceType.
   */
  public Map<String, DeviceTypeDTO> getDeviceTypes() {
    return deviceTypes;
  }

  /** The type of that name, or null. */
  public DeviceTypeDTO getDeviceType(String name) {
    return deviceTypes.get(name);
  }

  /** Adds a type under its name, replacing one of the same name: get the existing one first. */
  public void addDeviceType(DeviceTypeDTO deviceType) {
    deviceTypes.put(deviceType.getName(), deviceType);
  }
}

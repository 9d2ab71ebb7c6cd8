package research.ch.cern.unicos.core.extended.spec.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A device type and its instances by name, in the order added; a later instance of a name replaces the earlier. */
public class DeviceTypeDTO {

  private final String name;
  private final Map<String, DeviceTypeInstanceDTO> instances = new LinkedHashMap<>();

  public DeviceTypeDTO(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Adds an instance under its name (set it first). */
  public void addInstance(DeviceTypeInstanceDTO instance) {
    // The key is read at this moment. Renaming the instance later leaves it under its old key, and
    // a null name becomes the null key.
    instances.put(instance.getName(), instance);
  }

  public Map<String, DeviceTypeInstanceDTO> getInstances() {
    // This is the live map, so changes made through it change this type.
    return instances;
  }
}

package research.ch.cern.unicos.core.extended.spec.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** One instance: its name and its attributes by key (export column, spec path or DPE name), in order. */
public class DeviceTypeInstanceDTO {

  /**
   * Stays null until setName is called, and it must be set before the instance is added to a
   * DeviceTypeDTO.
   */
  private String name;
  private final Map<String, DeviceInstanceAttributeDTO> attributes = new LinkedHashMap<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Sets the raw value of an attribute. */
  public void addAttribute(String key, String value) {
    // A repeated key replaces the value but keeps the key's first position in the order.
    attributes.put(key, new DeviceInstanceAttributeDTO(value));
  }

  public Map<String, DeviceInstanceAttributeDTO> getAttributes() {
    return attributes;
  }
}

package research.ch.cern.unicos.core.extended.spec.model;

/** One attribute value of an instance in the exchange (STD) format: the raw text. */
public class DeviceInstanceAttributeDTO {

  /**
   * The value is set once and kept as given, null or empty included.
   */
  private final String value;

  public DeviceInstanceAttributeDTO(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}

package research.ch.cern.unicos.reverseengineering.utilities.model;

import java.util.List;

/** The column names of one export line layout; entry 0 names the device type column. */
public class DeviceTypeFormatDTO {

  private final String name;
  /**
   * Kept as passed in. Entry i names export column i, and the size must equal the data column
   * count of a line.
   */
  private final List<String> format;

  public DeviceTypeFormatDTO(String name, List<String> format) {
    this.name = name;
    this.format = format;
  }

  public String getName() {
    return name;
  }

  public List<String> getFormat() {
    return format;
  }
}

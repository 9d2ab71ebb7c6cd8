package research.ch.cern.unicos.reverseengineering.utilities.model;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The export line layouts by format name (here the device type name as exported). */
public class DeviceTypeFormatDataDTO {

  /**
   * LinkedHashMap keeps formats in file order for getDeviceTypes.
   */
  private final Map<String, DeviceTypeFormatDTO> formats = new LinkedHashMap<>();

  /**
   * Reads a formats file: one line per type, {@code <Type>;<column 0>;<column 1>;...;}, where column 0
   * names the type column; blank lines and lines starting with {@code #} are skipped.
   */
  public static DeviceTypeFormatDataDTO read(Path file) throws IOException {
    DeviceTypeFormatDataDTO data = new DeviceTypeFormatDataDTO();
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      line = line.trim();
      if (!line.isEmpty() && !line.startsWith("#")) {
        List<String> fields = new ArrayList<>(Arrays.asList(line.split(";", -1)));
        // Only one trailing empty field is dropped. For example, "A;b;;" keeps an empty column
        // name after b.
        if (fields.get(fields.size() - 1).isEmpty()) {
          fields.remove(fields.size() - 1);
        }
        // A line holding just a type name gives an empty format, which no data line can match.
        data.addDeviceTypeFormat(new DeviceTypeFormatDTO(fields.get(0), fields.subList(1, fields.size())));
      }
    }
    return data;
  }

  public void addDeviceTypeFormat(DeviceTypeFormatDTO format) {
    // A second format with the same name replaces the first.
    formats.put(format.getName(), format);
  }

  /** The format of that name, or null. */
  public DeviceTypeFormatDTO getDeviceTypeFormat(String formatName) {
    return formats.get(formatName);
  }

  /** The device types that have a format. */
  public Collection<String> getDeviceTypes() {
    // This is the map's live key view, so formats added later show up in it.
    return formats.keySet();
  }
}

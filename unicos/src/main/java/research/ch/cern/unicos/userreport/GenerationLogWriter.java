/*
 * Builds a plain-text generation record and writes it as UTF-8 to GenerationLogs/<plug-in id>.log
 * under the path AbsolutePathBuilder resolves. Both write methods start from the same three-line
 * header of plug-in id, current time and resources version, append their own body and pass the
 * text to save. The plug-in id is read from APlugin's current interface twice, once for the header
 * and once for the file name.
 */
package research.ch.cern.unicos.userreport;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import research.ch.cern.unicos.plugins.interfaces.APlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.dependencytree.Device;

/**
 * Records what a generation used in {@code <application>/GenerationLogs/<plug-in id>.log}: the date,
 * the resources version, the processed device types or devices and the memory map.
 */
public final class GenerationLogWriter {

  private GenerationLogWriter() {
  }

  /** Records a generation over device types, with the memory map when a mapper is given. */
  public static void write(String resourcesVersion, Map<String, Object> typesToProcess, IPLCMemoryMapper mapper) {
    StringBuilder log = header(resourcesVersion);
    // A type counts as processed only when its value's string form parses as true, ignoring case:
    // Boolean.TRUE or "TRUE" gives processed, null (read as "null") or "yes" gives not selected.
    typesToProcess.forEach((type, selected) -> log.append("Device type ").append(type).append(": ")
        .append(Boolean.parseBoolean(String.valueOf(selected)) ? "processed" : "not selected").append('\n'));
    // A null mapper and a mapper returning null keys both skip the memory map section.
    Set<String> keys = mapper == null ? null : mapper.getAllKeys();
    if (keys != null) {
      log.append("Memory map:\n");
      // Copying into a TreeSet sorts the keys, so the map is listed alphabetically whatever set
      // the mapper returns.
      for (String key : new TreeSet<>(keys)) {
        try {
          log.append("  ").append(key).append(" = ").append(mapper.getAddress(key)).append('\n');
        } catch (CouldNotGetPLCAddressException e) {
          // An address that cannot be got is written as ?, so one failing key does not stop the
          // rest of the map from being recorded.
          log.append("  ").append(key).append(" = ?\n");
        }
      }
    }
    save(log);
  }

  /** Records a generation over the devices of the dependency tree. */
  public static void write(String resourcesVersion, List<Device> devices, String... extraLines) {
    StringBuilder log = header(resourcesVersion);
    for (Device device : devices) {
      log.append("Device ").append(device.getDeviceName()).append(" (").append(device.getDeviceType()).append(")\n");
    }
    for (String line : extraLines) {
      log.append(line).append('\n');
    }
    save(log);
  }

  private static StringBuilder header(String resourcesVersion) {
    return new StringBuilder("Generation: ").append(pluginId()).append('\n').append("Date: ")
        .append(LocalDateTime.now()).append('\n').append("Resources version: ").append(resourcesVersion).append('\n');
  }

  private static String pluginId() {
    IPlugin plugin = APlugin.getPluginInterface();
    // Falls back to "generation" when no plug-in interface is set, so the record goes to
    // generation.log.
    return plugin == null ? "generation" : plugin.getId();
  }

  private static void save(StringBuilder log) {
    WriteOutputFile.WriteFile(AbsolutePathBuilder.getAbsolutePath("GenerationLogs") + File.separator + pluginId() + ".log",
        log.toString(), "UTF-8");
  }
}

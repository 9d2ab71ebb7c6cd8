/*
 * Checks that an application's resources package config is read from disk on each getInstance,
 * keeps device types in file order, and fails on a missing file.
 */
package research.ch.cern.unicos.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;

class ResourcesPackageConfigTest {

  private static void write(Path app, String version) throws Exception {
    // Makes the Resources folder first so that the config file can be written.
    Files.createDirectories(app.resolve("Resources"));
    Files.writeString(app.resolve(ResourcesPackageConfig.FILE), "<resourcesPackage><resourcesVersion>" + version
        + "</resourcesVersion><deviceTypes><deviceType><name>OnOff</name></deviceType>"
        + "<deviceType><name>DigitalInput</name></deviceType></deviceTypes></resourcesPackage>");
  }

  @Test
  void applicationConfigIsReadAfreshEachTime(@TempDir Path app) throws Exception {
    write(app, "1.8.0");
    ResourcesPackageConfig config = ResourcesPackageConfig.getInstance(app.toString());
    assertEquals("1.8.0", config.getResourcesVersion());
    // The two device types must come back in the order the file lists them.
    assertEquals(List.of("OnOff", "DigitalInput"),
        config.getDeviceTypesList().stream().map(DeviceType::getName).collect(Collectors.toList()));
    write(app, "1.9.0");
    // After the file is rewritten, a new getInstance on the same path must give 1.9.0, so no
    // earlier read is reused.
    assertEquals("1.9.0", ResourcesPackageConfig.getInstance(app.toString()).getResourcesVersion());
    // A path with no file must throw rather than return an empty config.
    assertThrows(ResourcesPackageConfigException.class,
        () -> ResourcesPackageConfig.getInstanceFromFile(app.resolve("none.xml").toString()));
  }
}

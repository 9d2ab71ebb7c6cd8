/*
 * Before each test, copies the sample comm application and its resources from ../stubs into a
 * temporary application directory. It copies the registry into a temporary home and zips the
 * resources-1.1.0 package into the home repository. It then sets the applicationPath and
 * registryLocation properties that the upgrade plugin reads. The first test upgrades to 1.1.0 and
 * checks the resources version, a new resource file, config parameters, spec rows and the spec
 * backup. The second asks for a version that is not installed, expects the failure message in the
 * log, and compares snapshots of every file taken before and after.
 */
package research.ch.cern.unicos.plugins.upgradeconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.userreport.UserLog;

/** The sample comm application (resources 1.0.0) upgraded headless to the installed stand-in package 1.1.0. */
class CpcCommUpgradeConfigTest {

  /**
   * Resolved against the working directory, so the tests expect to be run from the module
   * directory.
   */
  private static final Path STUBS = Path.of("../stubs").toAbsolutePath();

  @TempDir
  Path app;
  @TempDir
  Path home;

  /**
   * Collects the user log messages for the test to query with contains.
   */
  @RegisterExtension
  final UserLog log = new UserLog();

  @BeforeEach
  void install() throws IOException {
    copy(STUBS.resolve("comm-application"), app);
    copy(STUBS.resolve("resources"), app);
    Files.copy(STUBS.resolve("uab-home/UABRegistry.xml"), home.resolve("UABRegistry.xml"));
    // The package is placed in the home repository at this group, artifact and version path, under
    // the name cpc-comm-resources-1.1.0.zip.
    Path zip = Files.createDirectories(home.resolve("repository/cern/uab/components/cpc-comm/cpc-comm-resources/1.1.0"))
        .resolve("cpc-comm-resources-1.1.0.zip");
    Path pkg = STUBS.resolve("resources-1.1.0");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(pkg)) {
      // The cast lets the stream be used in a for-each; the try block closes the stream.
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names are made relative to the package root and use forward slashes, so Windows
        // separators never reach the zip.
        out.putNextEntry(new ZipEntry(pkg.relativize(f).toString().replace('\\', '/')));
        Files.copy(f, out);
      }
    }
    System.setProperty("applicationPath", app.toString());
    System.setProperty("registryLocation", home.resolve("UABRegistry.xml").toString());
  }

  @Test
  void upgradesResourcesConfigAndSpec() throws Exception {
    // Selects the resources version for the upgrade; 1.1.0 matches the package zipped in
    // install().
    System.setProperty("resourcesVersion", "1.1.0");
    CpcCommUpgradeConfig.getPluginManager().start();

    assertEquals("1.1.0", ResourcesPackageConfig.getInstance(app.toString()).getResourcesVersion());
    assertTrue(Files.isRegularFile(app.resolve("Resources/PlcParams/Siemens.xml")));
    XMLConfigMapper config = new XMLConfigMapper(new FileSystemResource(app.resolve("UnicosApplication.xml").toFile()));
    assertEquals("UTF-8", config.getTechnicalParameter("WinccoaConfigGenerator:OutputParameters:OutputEncoding"));
    assertEquals("CommSample", config.getApplicationParameter("GeneralData:ApplicationName"));
    assertEquals("spec.xml", config.getApplicationParameter("GeneralData:InstancesConfigurationFileName"));
    List<String> rows = new ArrayList<>();
    for (String type : new String[] {"AnalogInput", "OnOff"}) {
      for (IDeviceInstance i : SpecFactory.getSpec(app.resolve("spec.xml").toString()).getDeviceType(type).getAllDeviceTypeInstances()) {
        rows.add(i.getAttributeData("DeviceIdentification:Name") + "|" + i.getAttributeData("DeviceDocumentation:Description") + "|"
            + i.getAttributeData(type.equals("OnOff") ? "SCADADeviceGraphics:Widget" : "FEDeviceParameters:Range Max"));
      }
    }
    // Expected rows: two AnalogInput instances with Range Max 100, then the OnOff instance with
    // its widget.
    assertEquals("[TT101|Tank temperature|100, PT102|Tank pressure|100, PUMP1|Feed pump|OnOffValve]", rows.toString());
    // The upgrade is expected to keep the previous spec as spec_backup.xml.
    assertTrue(Files.isRegularFile(app.resolve("spec_backup.xml")));
  }

  @Test
  void versionNotInstalledLeavesApplicationAsItWas() throws Exception {
    // Records every file's content before the upgrade that is expected to fail.
    Map<Path, String> before = files();
    System.setProperty("resourcesVersion", "2.0.0");
    CpcCommUpgradeConfig.getPluginManager().start();

    assertTrue(log.contains("The upgrade failed: The resources 2.0.0 of cpc-comm-wizard are not installed"), log.toString());
    // TreeMap equality fails on any added, removed or changed file.
    assertEquals(before, files());
  }

  private Map<Path, String> files() throws IOException {
    Map<Path, String> files = new TreeMap<>();
    try (Stream<Path> all = Files.walk(app)) {
      for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        // ISO-8859-1 maps every byte to one character, so any file can be read and compared
        // without decoding errors.
        files.put(app.relativize(f), Files.readString(f, StandardCharsets.ISO_8859_1));
      }
    }
    return files;
  }

  private static void copy(Path from, Path to) throws IOException {
    try (Stream<Path> all = Files.walk(from)) {
      for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        // Creates the parent directories first, because Files.copy does not create them.
        Files.createDirectories(to.resolve(from.relativize(f)).getParent());
        Files.copy(f, to.resolve(from.relativize(f)));
      }
    }
  }
}

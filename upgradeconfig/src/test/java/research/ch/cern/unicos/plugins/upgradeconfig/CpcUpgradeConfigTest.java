/*
 * Runs the configuration upgrade plug-in headless on a copy of the S7 example and checks what it
 * rewrites. Before each test, the example is given an edited PLC parameter file and an old-format
 * user resources workbook. A fake UAB home is also built, with a registry and a zipped resources
 * package in a repository directory. The plug-in reads its input only from the system properties
 * `applicationPath`, `registryLocation` and `resourcesVersion`. The checks cover the resources
 * version, the merged PLC parameters, the technical parameters, the migrated specs and user
 * resources, and the removed generator folders. When the requested version is not installed, every
 * file must stay byte for byte as it was.
 */
package research.ch.cern.unicos.plugins.upgradeconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.userreport.UserLog;

/** The S7 example application (resources 1.0.0, with a static user resources file) upgraded headless to the stand-in package 1.1.0. */
class CpcUpgradeConfigTest {

  /**
   * A fresh copy of the example application for each test.
   */
  @TempDir
  Path app;
  /**
   * The UAB home that `registryLocation` points to; it holds the registry and the repository with
   * the zipped package.
   */
  @TempDir
  Path home;

  /**
   * Collects the messages the plug-in logs, so a failure can be checked by its text.
   */
  @RegisterExtension
  final UserLog log = new UserLog();

  @BeforeEach
  void install() throws IOException {
    // Relative to the module's working directory, so the test must run from the module folder.
    FileUtils.copyDirectory(new File("../examples/s7"), app.toFile());
    // The application's own value is set to 250, while `UnicosApplication.xml` keeps 100. The
    // assertions then show that the upgrade keeps the edited file content and the configured value
    // apart.
    replace(app.resolve("Resources/PlcParams/Siemens.xml"), "\"1stDB\" Value=\"100\"", "\"1stDB\" Value=\"250\"");
    // Adds a UserResources list that points to the old static workbook. It is inserted before
    // PLCMemory so that the second test can find and extend it.
    replace(app.resolve("UnicosApplication.xml"), "<ParameterList Name=\"PLCMemory\">", "<ParameterList Name=\"UserResources\">"
        + "<PathParameter Name=\"FixUserResourcesFile\" Value=\"UserRes.xml\"/></ParameterList><ParameterList Name=\"PLCMemory\">");
    // Old-format sheet with a Type column. UR2's Type is empty, and after the upgrade the Nature
    // column must hold DB for it.
    Files.writeString(app.resolve("UserRes.xml"), "<workbook><sheet name=\"UserResources\"><row><cell>DeviceIdentification:Name</cell>"
        + "<cell>FEDeviceParameters:Type</cell><cell>FEDeviceParameters:Number</cell></row><row><cell>UR1</cell><cell>FC</cell>"
        + "<cell>10</cell></row><row><cell>UR2</cell><cell></cell><cell>11</cell></row></sheet></workbook>");
    Files.copy(Path.of("../stubs/uab-home/UABRegistry.xml"), home.resolve("UABRegistry.xml"));
    Path pkg = Path.of("../stubs/resources-1.1.0");
    // The package is zipped into a repository path that contains the component name and version
    // 1.1.0, which is where the plug-in looks for that version.
    Path zip = Files.createDirectories(home.resolve("repository/cern/uab/components/cpc/cpc-resources/1.1.0")).resolve("cpc-resources-1.1.0.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(pkg)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names are relative to the package root and use '/', which zip entries need
        // whatever the platform separator is.
        out.putNextEntry(new ZipEntry(pkg.relativize(f).toString().replace('\\', '/')));
        Files.copy(f, out);
      }
    }
    // System properties outlive each test in the JVM, so these are set again before every test.
    System.setProperty("applicationPath", app.toString());
    System.setProperty("registryLocation", home.resolve("UABRegistry.xml").toString());
  }

  /**
   * Replaces text across the whole file. If `from` is absent, the file is rewritten unchanged and
   * nothing reports the miss.
   */
  private static void replace(Path file, String from, String to) throws IOException {
    Files.writeString(file, Files.readString(file).replace(from, to));
  }

  /**
   * Turns each device instance into its attribute values joined by "|", in spec order. An empty
   * attribute leaves two bars together, as in "AI_T1||100".
   */
  private static List<String> rows(Path spec, String type, String... paths) throws Exception {
    List<String> rows = new ArrayList<>();
    for (IDeviceInstance i : SpecFactory.getSpec(spec.toString()).getDeviceType(type).getAllDeviceTypeInstances()) {
      rows.add(Stream.of(paths).map(i::getAttributeData).collect(Collectors.joining("|")));
    }
    return rows;
  }

  @Test
  void upgradesResourcesConfigSpecsAndUserResourcesAndRemovesTheOtherPlcTypes() throws Exception {
    System.setProperty("resourcesVersion", "1.1.0");
    CpcUpgradeConfig.getPluginManager().start();

    assertEquals("1.1.0", ResourcesPackageConfig.getInstance(app.toString()).getResourcesVersion());
    String params = Files.readString(app.resolve("Resources/PlcParams/Siemens.xml"));
    assertTrue(params.contains("\"1stDB\" Value=\"250\"") && params.contains("UserResourcesFile") && params.contains("BaselineResources"));
    XMLConfigMapper config = new XMLConfigMapper(new FileSystemResource(app.resolve("UnicosApplication.xml").toFile()));
    // The configured value 100 survives, although the parameter file now says 250.
    assertEquals("100", config.getPLCParameter("PLCMemory:1stDB"));
    // The new UserResourcesFile entry is added empty, and the fixed file's name is changed from
    // .xml to .xlsx.
    assertEquals("", config.getPLCParameter("UserResources:UserResourcesFile"));
    assertEquals("UserRes.xlsx", config.getPLCParameter("UserResources:FixUserResourcesFile"));
    assertEquals("Output/", config.getTechnicalParameter("S7CodeGenerator:OutputParameters:OutputFolder"));
    assertEquals("Resources/TIALogicGenerator/", config.getTechnicalParameter("TIALogicGenerator:Templates:TemplatesFolder"));

    assertEquals("[AI_T1||100, AI_P1||100]", rows(app.resolve("spec.xml"), "AnalogInput", "DeviceIdentification:Name",
        "DeviceDocumentation:Description", "FEDeviceParameters:Range Max").toString());
    assertEquals(3, rows(app.resolve("spec.xml"), "DigitalInput", "DeviceIdentification:Name").size());
    // The original spec is kept next to the upgraded one.
    assertTrue(Files.isRegularFile(app.resolve("spec_backup.xml")));
    // UR1 keeps its type FC as Nature, and UR2's empty type becomes DB.
    assertEquals("[UR1|FC|10, UR2|DB|11]", rows(app.resolve("UserRes.xlsx"), "UserResources", "DeviceIdentification:Name",
        "FEDeviceParameters:Nature", "FEDeviceParameters:Number").toString());

    // Only the S7 generator folder remains; the TIA generator folders are removed.
    assertTrue(Files.isDirectory(app.resolve("Resources/S7CodeGenerator")));
    assertFalse(Files.exists(app.resolve("Resources/TIAInstanceGenerator")) || Files.exists(app.resolve("Resources/TIALogicGenerator")));
  }

  @Test
  void keepsUserResourcesAlreadyInTheNewFormat() throws Exception {
    // Copies a workbook that is already in the new format and sets Nature on its first two rows.
    // After the upgrade those rows must keep FB and FC, and the other two read DB.
    Path dynamic = Files.copy(Path.of("../stubs/resources-1.1.0/Resources/S7InstanceGenerator/Config/User/DynamicUserResources_Template.xlsx"),
        app.resolve("DynRes.xlsx"));
    IInstancesFacade spec = SpecFactory.getSpec(dynamic.toString());
    List<IDeviceInstance> units = spec.getDeviceType("UserResources").getAllDeviceTypeInstances();
    units.get(0).setAttributeData("FEDeviceParameters:Nature", "FB");
    units.get(1).setAttributeData("FEDeviceParameters:Nature", "FC");
    spec.saveInstances();
    // Extends the UserResources list that `install` added, so that the dynamic file is configured
    // next to the fixed one.
    replace(app.resolve("UnicosApplication.xml"), "<ParameterList Name=\"UserResources\">",
        "<ParameterList Name=\"UserResources\"><PathParameter Name=\"UserResourcesFile\" Value=\"DynRes.xlsx\"/>");
    System.setProperty("resourcesVersion", "1.1.0");
    CpcUpgradeConfig.getPluginManager().start();
    assertEquals("[Spare1|FB, Spare2|FC, Spare3|DB, Spare4|DB]",
        rows(dynamic, "UserResources", "DeviceIdentification:Name", "FEDeviceParameters:Nature").toString());
  }

  @Test
  void versionNotInstalledLeavesApplicationAsItWas() throws Exception {
    // Snapshot of every file, compared after the failed run.
    Map<Path, String> before = files();
    System.setProperty("resourcesVersion", "2.0.0");
    CpcUpgradeConfig.getPluginManager().start();
    assertTrue(log.contains("The upgrade failed: The resources 2.0.0 of cpc-wizard are not installed"), log.toString());
    assertEquals(before, files());
  }

  /**
   * ISO-8859-1 maps each byte to exactly one character, so binary files such as .xlsx compare byte
   * for byte. The TreeMap sorts the paths in failure messages.
   */
  private Map<Path, String> files() throws IOException {
    Map<Path, String> files = new TreeMap<>();
    try (Stream<Path> all = Files.walk(app)) {
      for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
        files.put(app.relativize(f), new String(Files.readAllBytes(f), "ISO-8859-1"));
      }
    }
    return files;
  }
}

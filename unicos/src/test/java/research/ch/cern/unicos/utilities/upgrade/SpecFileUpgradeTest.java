/*
 * Tests SpecFileUpgrade, which converts an application's spec to the model of a resources package.
 * It uses FlexExtractor with the conversion rules in Resources/Upgrade/specs_upgrade.xml and the
 * template spec beside them. Before each test a temporary application is built:
 * UnicosApplication.xml pointing at Specs/plant.xml, that spec, and a conversion that moves
 * FEDeviceParameters:Max to Range Max and fills Widget with AIBar. An .xlsx template completes it.
 * The tests cover an upgrade with backup and restore, an in-place repair against an .xml template,
 * and failures that leave the spec as it was. They also check that the in-process engine and the
 * executable give the same output.
 */
package research.ch.cern.unicos.utilities.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.FlexExtractor;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorProcess;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorProcessException;
import research.ch.cern.unicos.utilities.flexextractor.FlexextractorParameterBuilder;
import research.ch.cern.unicos.utilities.flexextractor.IFlexExtractorCaller;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;

/** An application's .xml spec upgraded to the .xlsx model of a newer resources package. */
class SpecFileUpgradeTest {

  /**
   * The name header with the separator appended, so it prefixes the other headers of a sheet.
   */
  private static final String NAME = "DeviceIdentification:Name|";
  /**
   * AI2's trailing '|' gives an empty description cell.
   */
  private static final String SPEC = xml(
      new String[] {"AnalogInput", NAME + "FEDeviceParameters:Max|DeviceDocumentation:Description", "AI1|10|first", "AI2|20|"},
      new String[] {"OnOff", NAME + "DeviceDocumentation:Description", "V1|valve"},
      new String[] {"ProjectDocumentation", "Version|Date|User|Comments", "1.0|2020-01-01|me|created"});

  @TempDir
  Path app;
  private Path spec;
  private Path upgrade;

  @BeforeEach
  void application() throws Exception {
    // Only InstancesConfigurationFileName is set, as a path relative to the application folder.
    Files.writeString(app.resolve("UnicosApplication.xml"), "<ConfigurationRoot xmlns='urn:research-ch-cern-unicos:parametershandling'>"
        + "<Parameters><ApplicationData><ParameterList Name='GeneralData'><PathParameter Name='InstancesConfigurationFileName'"
        + " Value='Specs/plant.xml'/></ParameterList></ApplicationData></Parameters></ConfigurationRoot>");
    spec = Files.createDirectories(app.resolve("Specs")).resolve("plant.xml");
    Files.writeString(spec, SPEC);
    upgrade = Files.createDirectories(app.resolve("Resources/Upgrade"));
    Files.writeString(upgrade.resolve("specs_upgrade.xml"), "<conversion><sheet name='AnalogInput'>"
        + "<column name='FEDeviceParameters:Range Max' from='FEDeviceParameters:Max'/>"
        + "<column name='SCADADeviceGraphics:Widget' default='AIBar'/></sheet></conversion>");
    xlsx(upgrade.resolve("Specs_Template.xlsx"),
        new String[] {"AnalogInput", NAME + "FEDeviceParameters:Range Max|SCADADeviceGraphics:Widget|DeviceDocumentation:Description"},
        new String[] {"OnOff", NAME + "DeviceDocumentation:Description"}, new String[] {"DigitalInput", "DeviceIdentification:Name"});
    CoreManager.getCoreBeansFactory().getBean(SpecFileUpgrade.class);
  }

  @Test
  void upgradesToNewModelAndRestoresOriginal() throws Exception {
    SpecUpgradeResult result = SpecFileUpgrade.upgrade(app.toString(), new UabResource(), true);

    assertTrue(result.isSuccess());
    Path output = app.resolve("Specs/plant.xlsx");
    assertEquals(output.toString(), result.getOutputFilePath());
    // The original spec is kept byte for byte as plant_backup.xml.
    assertEquals(SPEC, Files.readString(app.resolve("Specs/plant_backup.xml")));
    IInstancesFacade upgraded = SpecFactory.getSpec(output.toString());
    // Max values moved to Range Max, Widget took the default AIBar, and descriptions carried over
    // by name. AI2's empty description leaves its row ending in '|'.
    assertEquals("[AnalogInput[AI1|10|AIBar|first, AI2|20|AIBar|], OnOff[V1|valve]]", dump(upgraded));
    assertEquals("created", upgraded.getProjectDocumentation().getSpecChanges().get(0).getComments());

    // Restoring deletes the upgraded output and puts the original spec back in place.
    assertTrue(SpecFileUpgrade.restoreOriginalSpecs(output.toString()));
    assertFalse(Files.exists(output));
    assertEquals(SPEC, Files.readString(spec));
  }

  @Test
  void repairsInPlaceAgainstXmlModelOfCurrentApplication() throws Exception {
    // Applied first so that the current application is this temporary one.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml").toFile()));
    Files.delete(upgrade.resolve("Specs_Template.xlsx"));
    Files.writeString(upgrade.resolve("Specs_Template.xml"), xml(new String[] {"DigitalInput", "DeviceIdentification:Name"},
        new String[] {"OnOff", NAME + "DeviceDocumentation:Description"}));

    SpecUpgradeResult result = SpecFileUpgrade.repair(spec.toString(), new UabResource());

    assertEquals(spec.toString(), result.getOutputFilePath());
    // The .xml template has no AnalogInput sheet, so repairing against it leaves only OnOff.
    assertEquals("[OnOff[V1|valve]]", dump(SpecFactory.getSpec(spec.toString())));
  }

  @Test
  void missingConversionConfigFailsWithoutTouchingSpec() throws Exception {
    Files.delete(upgrade.resolve("specs_upgrade.xml"));
    SpecUpgradeResult result = SpecFileUpgrade.upgrade(app.toString(), new UabResource(), true);
    assertFalse(result.isSuccess());
    // On failure the output path is empty, the spec is unchanged and no .xlsx is written.
    assertEquals("", result.getOutputFilePath());
    assertEquals(SPEC, Files.readString(spec));
    assertFalse(Files.exists(app.resolve("Specs/plant.xlsx")));
  }

  @Test
  void failedConversionRestoresSpec() throws Exception {
    Files.delete(upgrade.resolve("Specs_Template.xlsx"));
    Files.writeString(upgrade.resolve("Specs_Template.xml"), xml(new String[] {"OnOff", NAME + "DeviceDocumentation:Description"}));
    // A truncated conversion file makes the upgrade throw, and the spec must still equal the
    // original afterwards.
    Files.writeString(upgrade.resolve("specs_upgrade.xml"), "<conversion><sheet");
    assertThrows(SpecFileUpgradeException.class, () -> SpecFileUpgrade.upgrade(app.toString(), new UabResource(), true));
    assertEquals(SPEC, Files.readString(spec));
  }

  @Test
  void executableRouteConvertsAlikeAndReportsEngineErrors() throws Exception {
    IFlexExtractorCaller exe = CoreManager.getCoreBeansFactory().getBean(FlexExtractorProcess.class);
    IFlexExtractorCaller engine = CoreManager.getCoreBeansFactory().getBean(FlexExtractor.class);
    List<String> outputs = new ArrayList<>();
    // The engine runs first, then the executable. Each writes into its own template copy, out0 and
    // out1, named from outputs.size().
    for (IFlexExtractorCaller caller : new IFlexExtractorCaller[] {engine, exe}) {
      Path output = Files.copy(upgrade.resolve("Specs_Template.xlsx"), app.resolve("out" + outputs.size() + ".xlsx"));
      caller.process(new FlexextractorParameterBuilder().withConfigFile(upgrade.resolve("specs_upgrade.xml").toString())
          .withInputFile(spec.toString()).withOutputFile(output.toString()).withOutputPlugin("xlsx").build());
      outputs.add(dump(SpecFactory.getSpec(output.toString())));
    }
    // Both routes must yield the same dump.
    assertEquals(outputs.get(0), outputs.get(1));

    // With a truncated spec, the upgrade's message must carry both its own text and the engine's
    // reason.
    Files.writeString(spec, "<workbook><sheet name='AnalogInput'>");
    String message = assertThrows(SpecFileUpgradeException.class,
        () -> SpecFileUpgrade.upgrade(app.toString(), new UabResource(), true)).getMessage();
    assertTrue(message.contains("getData() method failed") && message.contains("Could not read the spec"), message);
    // The executable reports the same engine error through FlexExtractorProcessException.
    message = assertThrows(FlexExtractorProcessException.class, () -> exe.process(new FlexextractorParameterBuilder()
        .withConfigFile(upgrade.resolve("specs_upgrade.xml").toString()).withInputFile(spec.toString())
        .withOutputFile(app.resolve("out0.xlsx").toString()).build())).getMessage();
    assertTrue(message.contains("Could not read the spec"), message);

    // A copy of the tool that cannot be started fails the conversion too.
    Files.writeString(Files.createDirectories(app.resolve("repository/Tools")).resolve("FlexExtractor.exe"), "");
    // The property is set only while a new bean is created and is cleared in finally, so later
    // tests do not see it.
    System.setProperty("registryLocation", app.resolve("UABRegistry.xml").toString());
    try {
      // createBean builds a new instance rather than returning the shared bean, so this one is
      // created while the property is set.
      IFlexExtractorCaller copy = CoreManager.getCoreBeansFactory().getAutowireCapableBeanFactory().createBean(FlexExtractorProcess.class);
      assertThrows(FlexExtractorProcessException.class, () -> copy.process(new FlexextractorParameterBuilder().withInputFile(spec.toString()).build()));
    } finally {
      System.clearProperty("registryLocation");
    }
  }

  /** Each device type with its rows, cells joined by '|'. */
  private static String dump(IInstancesFacade spec) {
    // Reads the same four paths for every row of every type.
    List<String> text = new ArrayList<>();
    String[] paths = {"DeviceIdentification:Name", "FEDeviceParameters:Range Max", "SCADADeviceGraphics:Widget",
        "DeviceDocumentation:Description"};
    for (IDeviceType type : spec.getAllDeviceTypes()) {
      List<String> rows = new ArrayList<>();
      for (IDeviceInstance row : type.getAllDeviceTypeInstances()) {
        StringBuilder line = new StringBuilder();
        for (String path : paths) {
          // A path the type lacks gives null and adds nothing, while a present value, even empty,
          // adds '|' and the value. For AI2 that gives "|AI2|20|AIBar|", and substring(1) turns it
          // into "AI2|20|AIBar|".
          line.append(row.getAttributeData(path) == null ? "" : "|" + row.getAttributeData(path));
        }
        rows.add(line.substring(1));
      }
      // A list's toString supplies the brackets and ", " between rows.
      text.add(type.getDeviceTypeName() + rows);
    }
    return text.toString();
  }

  /** An .xml spec: per sheet its name, then its rows with cells separated by '|'. */
  private static String xml(String[]... sheets) {
    StringBuilder xml = new StringBuilder("<workbook>");
    for (String[] sheet : sheets) {
      xml.append("<sheet name=\"").append(sheet[0]).append("\">");
      for (int r = 1; r < sheet.length; r++) {
        // Replacing each '|' with a cell close and open splits a row into cells, so a trailing '|'
        // yields an empty last cell.
        xml.append("<row><cell>").append(sheet[r].replace("|", "</cell><cell>")).append("</cell></row>");
      }
      xml.append("</sheet>");
    }
    return xml.append("</workbook>").toString();
  }

  /** An .xlsx spec, sheets given as for {@link #xml}. */
  private static void xlsx(Path file, String[]... sheets) throws Exception {
    try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
      for (String[] sheet : sheets) {
        XSSFSheet xs = workbook.createSheet(sheet[0]);
        for (int r = 1; r < sheet.length; r++) {
          // Sheet row r - 1, because sheet[0] holds the sheet name.
          Row row = xs.createRow(r - 1);
          // Limit -1 keeps trailing empty strings, so "AI2|20|" gives three cells.
          String[] cells = sheet[r].split("\\|", -1);
          for (int c = 0; c < cells.length; c++) {
            row.createCell(c).setCellValue(cells[c]);
          }
        }
      }
      workbook.write(out);
    }
  }
}

package research.ch.cern.unicos.reverseengineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.FileSystemUtils;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecChange;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/** Runs the README example (its application and the shipped formats and templates) in a copy. */
class ReverseEngineeringPluginTest {

  private static final String NAME = "DeviceIdentification:Name";
  private static final String DESCRIPTION = "DeviceDocumentation:Description";
  private static final String WIDGET = "SCADADeviceGraphics:Widget Type";
  /**
   * Relative to the repository root. Tests run from the module directory, hence the ".." prefixes
   * below.
   */
  private static final String RE = "stubs/resources/Resources/ReverseEngineering";

  @TempDir
  Path root;

  private Path copyExample() throws Exception {
    Path app = root.resolve("examples/reverse");
    // The copy lets each test edit the config and formats without touching the repository files.
    FileSystemUtils.copyRecursively(Paths.get("../examples/reverse"), app);
    FileSystemUtils.copyRecursively(Paths.get("..", RE), root.resolve(RE));
    // Output is removed so the spec read below can only come from this run.
    FileSystemUtils.deleteRecursively(app.resolve("Output"));
    return app;
  }

  @Test
  void fillsTheSpecFromTheExportSkippingBadLinesAndTypesWithoutTemplate() throws Exception {
    Path app = copyExample();
    // The export's OnOff line gets a format but there is no OnOff template.
    Files.writeString(root.resolve(RE).resolve("DeviceTypeFormats.txt"), "CPC_OnOff;DeviceType;Number;Name;Description;\n",
        StandardOpenOption.APPEND);
    // The configuration must be applied before start, which reads it.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));

    ReverseEngineeringPlugin.getPluginManager().start();

    IInstancesFacade spec = SpecFactory.getSpec(app.resolve("Output/Spec.xml").toString());
    assertEquals(List.of("TT101|Inlet temperature|0.0|150.0|degC|AnalogInputBig", "PT102|Inlet pressure|-1.0|6.5|bar|AnalogInput"),
        rows(spec, "AnalogInput", NAME, DESCRIPTION, "FEDeviceParameters:Range Min", "FEDeviceParameters:Range Max",
            "SCADADeviceGraphics:Unit", WIDGET));
    assertEquals(List.of("ZS201|Valve open|DigitalInputInverted", "ZS202|Valve closed|DigitalInput"), rows(spec, "DigitalInput", NAME, DESCRIPTION, WIDGET));
    List<ISpecChange> changes = spec.getProjectDocumentation().getSpecChanges();
    // Exactly one change entry must be written for the run.
    assertEquals(1, changes.size());
    assertEquals("1.0|" + System.getProperty("user.name") + "|Reverse engineered from the example export",
        changes.get(0).getVersion() + "|" + changes.get(0).getUser() + "|" + changes.get(0).getComments());
    String report = UserReportGenerator.getInstance().getMessages(UserReportGenerator.type.DATA).toString();
    // The mismatched line is only warned about. The rows asserted above are still written.
    assertTrue(report.contains("WARNING: Line 6: Device format for CPC_AnalogInput has different number of columns (8) than input data (7)."),
        report);
    assertTrue(report.contains("CPC_OnOff_Template.py' found, device type 'CPC_OnOff' will be skipped"), report);
    // No SEVERE program message means the export itself was read without I/O errors.
    assertEquals(0, UserReportGenerator.getInstance().getMessages(UserReportGenerator.type.PROGRAM).stream()
        .filter(m -> m.startsWith("SEVERE")).count());
  }

  @Test
  void endsWithErrorsAndLeavesTheSpecWhenTheExportIsMissing() throws Exception {
    Path app = copyExample();
    // Pointing the config at a file that does not exist makes the read fail.
    Files.writeString(app.resolve("UnicosApplication.xml"), Files.readString(app.resolve("UnicosApplication.xml")).replace("export.txt", "none.txt"));
    Files.createDirectories(app.resolve("Output"));
    // A pre-filled spec shows that a failed run does not overwrite the output.
    Files.writeString(app.resolve("Output/Spec.xml"), "old");
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));

    ReverseEngineeringPlugin.getPluginManager().start();

    assertTrue(ReverseEngineeringPlugin.getPluginManager().errorsFound());
    assertTrue(UserReportGenerator.getInstance().getMessages(UserReportGenerator.type.PROGRAM).stream()
        .anyMatch(m -> m.startsWith("SEVERE: The WinCC OA input file does not exist: ")));
    assertEquals("old", Files.readString(app.resolve("Output/Spec.xml")));
  }

  /** Each instance's texts in those columns, joined by '|'. */
  private static List<String> rows(IInstancesFacade spec, String type, String... columns) {
    // A missing attribute value joins as the text "null".
    return spec.getDeviceType(type).getAllDeviceTypeInstances().stream()
        .map(i -> Stream.of(columns).map(c -> i.getAttributeData(c)).collect(Collectors.joining("|"))).collect(Collectors.toList());
  }
}

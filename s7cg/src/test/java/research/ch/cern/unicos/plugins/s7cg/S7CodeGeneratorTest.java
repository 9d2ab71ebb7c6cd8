package research.ch.cern.unicos.plugins.s7cg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.symbols.SiemensSymbolSorter;
import research.ch.cern.unicos.userreport.UserLog;

/** Runs the generator on a copy of examples/s7 whose Resources link to stubs/resources. */
class S7CodeGeneratorTest {

  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  private S7CodeGenerator run(UnaryOperator<String> config, UnaryOperator<String> spec) throws Exception {
    // Relative to the module directory, which is where the tests run from.
    Path example = Path.of("../examples/s7");
    // Config and spec are edited as text before being written, so each test starts from the
    // unchanged example.
    Files.writeString(app.resolve("UnicosApplication.xml"), config.apply(Files.readString(example.resolve("UnicosApplication.xml"))));
    Files.writeString(app.resolve("spec.xml"), spec.apply(Files.readString(example.resolve("spec.xml"))));
    // A link to the shared resources rather than a copy. This needs a file system that supports
    // symbolic links, or the call throws.
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    // The configuration must be applied before the generator is fetched and started.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    S7CodeGenerator generator = (S7CodeGenerator) S7CodeGenerator.getPluginManager();
    generator.start();
    return generator;
  }

  private String output(String file) throws Exception {
    // Outputs are read as windows-1252, the encoding the generated files are compared in.
    return Files.readString(app.resolve("Output").resolve(file), Charset.forName("windows-1252"));
  }

  @Test
  void writesInstanceSourcesSortedSymbolsAndCommissioningFile() throws Exception {
    S7CodeGenerator generator = run(c -> c, s -> s);

    List<String> symbols = output("Symbol.sdf").lines().collect(Collectors.toList());
    // Sorting an already sorted list changes nothing, so equality proves the file was written in
    // sorted order.
    assertEquals(new SiemensSymbolSorter().sortSymbols(symbols), symbols);
    assertTrue(symbols.contains("\"DB_TSPP\",\"DB      100\",\"FB      1\",\"Time stamp push protocol data\""), symbols.toString());
    assertTrue(symbols.contains("\"DB_DI_All\",\"DB      102\",\"FB      2\",\"Type instances\""), symbols.toString());
    assertTrue(symbols.contains("\"M_Ready\",\"M      10.0\",\"BOOL\",\"Application ready\""), symbols.toString());
    // The expected text uses "\n" line endings and the exact spacing of the generated source.
    assertTrue(output("DI.SCL").contains("DATA_BLOCK DB_DI_FI (* DB105 *)\nSTRUCT\n  DI_Level : CPC_DB_DI; (* status DB106.DBW0 *)\n"));
    assertTrue(output("DI.SCL").contains("  DI_Flow : CPC_DB_DI; (* status DB104.DBW2 *)\n"));
    assertTrue(output("Global.SCL").contains("NB_STATUS_TABLES := 11;\n  NB_PID_GROUPS := 3;\n  DB_WINCCOA := 101;"));
    assertTrue(output("IOCommissioning.xml").contains("<Channel name=\"AI_P1\" type=\"AnalogInput\" db=\"DB_AI_All\" status=\"DB109.DBW2\"/>"));
    assertTrue(log.contains("The global template \"Diagnostics\" is not used for this generation (user decision)."));

    // The helpers the templates call, on the spec and definitions.
    assertEquals("DB_DO_FI.DO_SET.", generator.s7db_id("DO_Pump"));
    assertEquals("DB_DA_All.DA_SET.DA_Door", generator.s7db_ref("DA_Door", "DigitalAlarm"));
    assertEquals(List.of("ONOFF_Pump"), S7Functions.get_instances_FI("OnOff").stream()
        .map(i -> i.getAttributeData("DeviceIdentification:Name")).collect(Collectors.toList()));
    assertEquals(8, generator.getDeviceCommSize("Controller", "ANA"));
    assertEquals(128, generator.getAddress("DB_DA_FI"));
    assertEquals("DB110.DBD4", generator.computeAddress("AI_P1:PosSt"));
  }

  @Test
  void numbersTheSecondInstanceDbOfATypeAboveItsLimitSize() throws Exception {
    // Adds 100 DI rows after DI_Flow so the type no longer fits one instance DB. The second DB,
    // DB_DI_All2 at DB103, starts with DI_X97.
    run(c -> c, s -> s.replace("<row><cell>DI_Flow</cell></row>", "<row><cell>DI_Flow</cell></row>"
        + IntStream.range(0, 100).mapToObj(i -> "<row><cell>DI_X" + i + "</cell></row>").collect(Collectors.joining())));

    assertTrue(output("DI.SCL").contains("DATA_BLOCK DB_DI_All2 (* DB103 *)\nSTRUCT\n  DI_X97 : CPC_DB_DI;"), output("DI.SCL"));
    assertTrue(output("Symbol.sdf").contains("\"DB_DI_All2\",\"DB      103\",\"FB      2\""));
  }

  @Test
  void reportsAMissingPidCycleAndMissingCommissioningRulesAndGoesOn() throws Exception {
    // A missing commissioning script and a blanked 0.5 cell, which this test treats as the missing
    // PID cycle.
    run(c -> c.replace("S7CodeGenerator/IOCommissioning.py", "none.py"), s -> s.replace("<cell>0.5</cell>", "<cell></cell>"));

    assertTrue(log.contains("PID group is not assigned."), log.toString());
    assertTrue(log.stream().anyMatch(m -> m.startsWith("Unable to find the IO Commissioning file: ")), log.toString());
    // Both files are absent, yet PID.SCL below is still written, showing the run goes on after
    // these errors.
    assertFalse(Files.exists(app.resolve("Output/Global.SCL")));
    assertFalse(Files.exists(app.resolve("Output/IOCommissioning.xml")));
    assertTrue(output("PID.SCL").contains("PID_P1"));
  }

  @Test
  void fastInterlockPassesOverAMasterThatIsNoInstance() throws Exception {
    // Adds a master name that is no instance. The run must still end successfully.
    S7CodeGenerator generator = run(c -> c, s -> s.replace("<cell>ONOFF_Pump</cell><cell>FS</cell>", "<cell>ONOFF_Pump,ONOFF_Gone</cell><cell>FS</cell>"));

    assertEquals("DB_DO_FI.DO_SET.", generator.s7db_id("DO_Pump"));
    assertTrue(log.contains("S7CodeGenerator finished successfully."), log.toString());
  }

  @Test
  void reportsAFailureBuildingTheFastInterlockObjects() throws Exception {
    // The emptied master cell, together with removing the OnOff sheet, makes building the fast
    // interlock objects fail.
    run(c -> c, s -> s.replace("<cell>ONOFF_Pump</cell><cell>FS</cell>", "<cell></cell><cell>FS</cell>")
        .replaceAll("(?s)<sheet name=\"OnOff\">.*?</sheet>", ""));

    assertTrue(log.stream().anyMatch(m -> m.startsWith("Exception building the fast interlock objects: ")), log.toString());
    assertTrue(log.contains("S7CodeGenerator finished with errors."), log.toString());
  }
}

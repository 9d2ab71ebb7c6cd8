/*
 * Runs the WinCC OA instance generator on temporary copies of an example configuration and spec
 * and checks the database text file it writes. Each test rewrites the config and the spec as text,
 * links the Resources folder to stub templates, and applies the config to the shared technical
 * parameters before starting the generator. The checks cover the header and PLC declaration for
 * each PLC family, one line per device with cross-references between inputs and alarms, the output
 * encoding, and the case-insensitive reference index. A device type with no template is logged and
 * left out.
 */
package research.ch.cern.unicos.plugins.winccoaicg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UserLog;

/** Runs the generator on a copy of examples/winccoa whose Resources link to stubs/resources. */
class WinCCOAInstanceCodeGeneratorTest {

  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  /**
   * Resources is a symbolic link to an absolute path, because a relative target would resolve
   * against the link's own folder. The generator is returned so that its reference index can be
   * inspected.
   */
  private WinCCOAInstanceCodeGenerator run(UnaryOperator<String> config, UnaryOperator<String> spec) throws Exception {
    Path example = Path.of("../examples/winccoa");
    Files.writeString(app.resolve("UnicosApplication.xml"), config.apply(Files.readString(example.resolve("UnicosApplication.xml"))));
    Files.writeString(app.resolve("spec.xml"), spec.apply(Files.readString(example.resolve("spec.xml"))));
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    WinCCOAInstanceCodeGenerator generator = WinCCOAInstanceCodeGenerator.getPluginManager();
    generator.start();
    return generator;
  }

  private List<String> db(String encoding) throws Exception {
    return Files.readAllLines(app.resolve("Output/WinCCOA_DB.txt"), Charset.forName(encoding));
  }

  /**
   * Replaces the whole Siemens element. Its recipe values give the Schneider declaration
   * "10;100;5" as HeaderBufferSize, BufferSize and ActivationTimeout.
   */
  private static final String SCHNEIDER = "<SchneiderPLC Name=\"PLC_S7\"><PLCType Value=\"Premium\"/><ParameterList Name=\"RecipeParameters\">"
      + "<IntegerParameter Name=\"BufferSize\" Value=\"100\"/><IntegerParameter Name=\"HeaderBufferSize\" Value=\"10\"/>"
      + "<IntegerParameter Name=\"ActivationTimeout\" Value=\"5\"/></ParameterList><ParameterList Name=\"SchneiderSpecificParameters\">"
      + "<ParameterList Name=\"PLCMemory\"><IntegerParameter Name=\"StatusFirstAddress\" Value=\"1000\"/><IntegerParameter "
      + "Name=\"RequestFirstAddress\" Value=\"5000\"/></ParameterList><ParameterList Name=\"TypeMemorySize\"><IntegerParameter "
      + "Name=\"WORD\" Value=\"1\"/></ParameterList></ParameterList></SchneiderPLC>";

  @ParameterizedTest
  @CsvSource({"SiemensPLC, S7-400, windows-1252, 'S7;PLC_S7;S7-400;'", "TiaPLC, S7-1500, UTF-16, 'TIA;PLC_S7;S7-1500;'",
      "SchneiderPLC, , UTF-8, 'Schneider;PLC_S7;Premium;10;100;5;'"})
  void writesTheDatabaseFileInTheConfiguredEncoding(String plc, String type, String encoding, String declaration)
      throws Exception {
    // The empty CSV type arrives as null, and only then is the Siemens element swapped, with
    // `(?s)` letting `.*` span lines. In every row, the configured encoding name is replaced.
    WinCCOAInstanceCodeGenerator generator = run(c -> (type == null ? c.replaceAll("(?s)<SiemensPLC.*</SiemensPLC>", SCHNEIDER)
        : c.replace("SiemensPLC", plc).replace("S7-400", type)).replace("windows-1252", encoding), s -> s);

    // "Tür" in DI_Door's text only reads back correctly if the file was written in the configured
    // encoding. The header takes the first field of the declaration, for example "TIA".
    assertEquals(List.of("# WinCC OA database of WinCCOAExample, PLC PLC_S7 (" + declaration.split(";")[0] + ")",
        "Delete;WinCCOAExample;", declaration,
        "CPC_DigitalInput;1;DI_Level;Tank level high;DA_Level,Door open;",
        "CPC_DigitalInput;2;DI_Door;Door switch (Tür);Door open;",
        "CPC_DigitalInput;3;DI_Spare;DI_Spare;;",
        "CPC_DigitalAlarm;1;DA_Level;DA_Level;Tank level high;",
        "CPC_DigitalAlarm;2;DA_Door;Door open;Door switch (Tür),Tank level high;"), db(encoding));
    // The lowercase "di_level" still finds DI_Level, so the lookup ignores case. DA_Door is named
    // by no other device, so its list is empty.
    assertEquals(List.of("DA_Level", "DA_Door"), generator.getRIndex().getReferencingNames("di_level"));
    assertEquals(List.of(), generator.getRIndex().getReferencingNames("DA_Door"));
  }

  @Test
  void listsAnAlarmOnTheLinesOfTheInputsItNamesInParentheses() throws Exception {
    // With DI_Spare inside the parentheses of DA_Door's expression, DI_Spare's line must now list
    // "Door open". The `subList(3, 6)` call skips the header, Delete and declaration lines.
    run(c -> c, s -> s.replace("DI_Door AND NOT DI_Level", "DI_Level OR (DI_Spare AND DI_Door)"));

    assertEquals(List.of("CPC_DigitalInput;1;DI_Level;Tank level high;DA_Level,Door open;",
        "CPC_DigitalInput;2;DI_Door;Door switch (Tür);Door open;", "CPC_DigitalInput;3;DI_Spare;DI_Spare;Door open;"),
        db("windows-1252").subList(3, 6));
  }

  @Test
  void takesTheNameAsExpertNameWithoutAnExpertNameColumn() throws Exception {
    // The S7 spec has no expert name column, so every expert name column in the output repeats the
    // device name.
    String s7 = Files.readString(Path.of("../examples/s7/spec.xml"));
    run(c -> c, s -> s7);

    assertEquals(List.of("CPC_DigitalInput;1;DI_Level;DI_Level;DA_Level;", "CPC_DigitalInput;2;DI_Door;DI_Door;DA_Door;",
        "CPC_DigitalInput;3;DI_Flow;DI_Flow;;", "CPC_DigitalAlarm;1;DA_Level;DA_Level;DI_Level;",
        "CPC_DigitalAlarm;2;DA_Door;DA_Door;DI_Door;"), db("windows-1252").subList(3, 8));
  }

  @Test
  void reportsAndSkipsATypeWithoutTemplateAndLeavesUnselectedTypesOut() throws Exception {
    // Turns DigitalAlarm off and selects AnalogInput, which has no template. Six lines remain:
    // header, Delete, declaration and the three digital inputs.
    run(c -> c.replace("\"DigitalAlarm\" Value=\"true\"/>",
        "\"DigitalAlarm\" Value=\"false\"/><BooleanParameter Name=\"AnalogInput\" Value=\"true\"/>"),
        s -> s.replace("</workbook>", "<sheet name=\"AnalogInput\"><row><cell>DeviceIdentification:Name</cell></row><row><cell>AI_1</cell></row></sheet></workbook>"));

    assertTrue(log.stream().anyMatch(m -> m.startsWith("There is no template for the device type AnalogInput")), log.toString());
    List<String> lines = db("windows-1252");
    assertEquals(6, lines.size(), lines.toString());
    assertTrue(lines.stream().noneMatch(l -> l.startsWith("CPC_DigitalAlarm") || l.contains("AI_1")), lines.toString());
  }
}

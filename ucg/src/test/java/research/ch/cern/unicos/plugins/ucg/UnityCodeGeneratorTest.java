/*
 * Integration tests that run the code generator plug-in end to end in a fresh temporary
 * application folder. run writes the possibly edited UnicosApplication.xml, copies spec.xml and
 * links Resources. Only then does it load the configuration into the shared technical parameters
 * and start the plug-in. That order matters because the plug-in reads the shared configuration
 * when it starts. Each test then checks the output files and the captured log.
 */
package research.ch.cern.unicos.plugins.ucg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UserLog;

/** Runs the generator on a copy of examples/unity whose Resources link to stubs/resources. */
class UnityCodeGeneratorTest {

  /**
   * JUnit gives each test its own empty directory and deletes it afterwards, so outputs from one
   * test cannot satisfy another.
   */
  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  /**
   * config edits the example configuration text before it is written; c -> c keeps it unchanged.
   */
  private void run(UnaryOperator<String> config) throws Exception {
    Path example = Path.of("../examples/unity");
    Files.writeString(app.resolve("UnicosApplication.xml"), config.apply(Files.readString(example.resolve("UnicosApplication.xml"))));
    Files.copy(example.resolve("spec.xml"), app.resolve("spec.xml"));
    // The link target is made absolute because a relative symbolic-link target would resolve
    // against the temporary folder, not the working directory. This step needs a file system that
    // supports symbolic links.
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    // The assertions right after this call read the output files, so they depend on start having
    // finished its work before it returns.
    UnityCodeGenerator.getPluginManager().start();
  }

  private String output(String file) throws Exception {
    return Files.readString(app.resolve("Output").resolve(file));
  }

  @Test
  void writesTheFilesWithMappedAddressesAndSplitsThePrograms() throws Exception {
    run(c -> c);

    assertTrue(log.contains("UnityCodeGenerator finished successfully."), log.toString());
    // The communication source is expected with CRLF, while the other checks use
    // System.lineSeparator(). Those line endings are fixed on every platform, unlike the rest.
    assertTrue(output("UnityExample_Comm.XST").contains("<STSource>COMM_Heartbeat := COMM_Heartbeat + 1;\r\n</STSource>"));
    String file1 = output("UnityExample_Instances1.XEF");
    assertTrue(file1.contains("<logicConf>\n<resource family=\"Premium\" name=\"UnityExample\"></resource>\n<tasks>".replace("\n", System.lineSeparator())));
    assertTrue(file1.contains("<variables name=\"DI_Door_ManReg01\" typeName=\"WORD\" topologicalAddress=\"%MW5001\">"), file1);
    assertFalse(file1.contains("AI_T1"));
    // Expects a platform line break inside the description text, right after "return ".
    assertTrue(file1.contains("cooling water return " + System.lineSeparator() + "line, closes"), file1);
    String file2 = output("UnityExample_Instances2.XEF");
    // File 2 must begin with its own XML declaration, not continue file 1's content.
    assertTrue(file2.startsWith("<?xml") && file2.contains("<FBDSource nbRows=\"3\""), file2);
    assertTrue(file2.contains("<variables name=\"AI_P1_PosSt\" typeName=\"REAL\" topologicalAddress=\"%MW1008\">"), file2);
    String mapped = output("UnityExample_Mapped.XSY");
    assertTrue(mapped.contains("DI_Level_StsReg01") && mapped.contains("AI_F1_ManReg01") && mapped.endsWith("</VariablesExchangeFile>" + System.lineSeparator()));
    assertTrue(output("IOCommissioning.xml").contains("<Channel name=\"AI_F1\" type=\"AnalogInput\" status=\"%MW1010\"/>"));

    Path programs = app.resolve("Output/Programs_UnityExample");
    for (String file : List.of("DigitalInput_ST.XST", "AnalogInput_FBD.XBD", "SCADA_Comm.XST", "CPC_FB_AnalogInput.XDB",
        "CPC_DB_DigitalInput.XDD", "UnityExample_configuration.XHW", "UnityExample_communication.XCM", "UnityExample_logicConf.XHW")) {
      assertTrue(Files.exists(programs.resolve(file)), file);
    }
    List<String> variables = Files.readAllLines(programs.resolve("UnityExample_variables.txt"));
    // Exactly 28 exported variables are expected for the example spec.
    assertEquals(28, variables.size());
    // Comparing the list to its sorted, deduplicated copy proves both ascending order and the
    // absence of duplicates. [b, a] or [a, a] would both fail.
    assertEquals(variables.stream().sorted().distinct().collect(java.util.stream.Collectors.toList()), variables);
    // Lines are name, address and type separated by tabs. A variable with no address, like
    // COMM_Heartbeat, shows two tabs in a row.
    assertTrue(variables.contains("COMM_Heartbeat\t\tINT") && variables.contains("DI_Level_StsReg01\t%MW1000\tWORD"), variables.toString());
  }

  @Test
  void writesTheMappedAndExportedVariablesFilesWhenOnlyTheFirstFilesTypesAreSelected() throws Exception {
    // Deselects the AnalogInput device type so that only the other selected types are generated.
    run(c -> c.replace("\"AnalogInput\" Value=\"true\"", "\"AnalogInput\" Value=\"false\""));

    assertTrue(output("UnityExample_Mapped.XSY").contains("DI_Level_StsReg01"));
    assertFalse(log.contains("The mapped variables file will not be generated (no device types selected)"), log.toString());
    Path programs = app.resolve("Output/Programs_UnityExample");
    // split with limit -1 keeps trailing empty parts, so n occurrences of "<variables " give n + 1
    // parts. Three variables give four parts, minus one is three, which must match the text file's
    // line count.
    assertEquals(Files.readAllLines(programs.resolve("UnityExample_variables.txt")).size(),
        Files.readString(programs.resolve("UnityExample_variables.xsy")).split("<variables ", -1).length - 1);
  }

  @Test
  void stopsWithoutASchneiderPlc() throws Exception {
    // Renames the PLC type in the configuration so that the application declares no PLC of the
    // kind the memory mapper needs.
    run(c -> c.replace("SchneiderPLC", "SiemensPLC"));

    assertTrue(log.contains("Exception in the initialization of the SchneiderPLCMemoryMapper: The application declares no Schneider PLC."), log.toString());
    // The failed mapper initialisation must stop generation before instance file 1 is written.
    assertFalse(Files.exists(app.resolve("Output/UnityExample_Instances1.XEF")));
  }
}

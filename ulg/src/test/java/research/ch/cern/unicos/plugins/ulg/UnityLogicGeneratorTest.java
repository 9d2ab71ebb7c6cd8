/*
 * Integration tests that run the logic generator plug-in on a temporary copy of the example
 * application. The setup follows the same order as the code generator test: write the
 * configuration, copy the spec, link Resources, apply the configuration, then start. The tests
 * check the sections written for both PCOs and the case where no section is selected.
 */
package research.ch.cern.unicos.plugins.ulg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UserLog;

/** Runs the generator on a copy of examples/unity (two PCOs) whose Resources link to stubs/resources. */
class UnityLogicGeneratorTest {

  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  private void run(UnaryOperator<String> config) throws Exception {
    Path example = Path.of("../examples/unity");
    Files.writeString(app.resolve("UnicosApplication.xml"), config.apply(Files.readString(example.resolve("UnicosApplication.xml"))));
    Files.copy(example.resolve("spec.xml"), app.resolve("spec.xml"));
    // The absolute target keeps the link from resolving against the temporary folder.
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    UnityLogicGenerator.getPluginManager().start();
  }

  @Test
  void writesTheSelectedSectionsOfBothPcos() throws Exception {
    run(c -> c);

    Path logic = app.resolve("Output/UnityExample_Logic.XEF");
    // Turning CRLF into LF lets the multi-line expectations below hold whatever line endings the
    // generator wrote.
    String text = Files.readString(logic).replace("\r\n", "\n");
    // Functional module ids run from 10 upward in declaration order, and each sectionDesc carries
    // its own order and id.
    assertTrue(text.contains("<functionalModules>\n<FMDeclaration name=\"PCO_Pumps\" id=\"10\"></FMDeclaration>\n"
        + "<FMDeclaration name=\"PCO_Cooling\" id=\"11\"></FMDeclaration>\n"
        + "<sectionDesc name=\"PCO_Pumps_Baseline\" FM=\"PCO_Pumps\" order=\"1\" id=\"10\" language=\"ST\"></sectionDesc>\n"), text);
    assertTrue(text.contains("<sectionDesc name=\"PCO_Cooling_Interlock\" FM=\"PCO_Cooling\" order=\"4\" id=\"13\" language=\"ST\">"), text);
    assertTrue(text.contains("</functionalModules>\n<program>\n<identProgram name=\"PCO_Pumps_Baseline\""), text);
    assertTrue(text.contains("<STSource>(* Interlock logic of PCO_Cooling *)\nPCO_Cooling_Interlock := FALSE;\n</STSource>"), text);
    assertTrue(text.contains("<dataBlock>\n<variables name=\"APPLICATION_VERSION\" typeName=\"STRING\"><variableInit value=\"'1.0.0'\">"), text);
    assertFalse(text.contains("Sequencer"));
    assertTrue(Files.exists(app.resolve("Output/Programs_UnityExample/PCO_Cooling_Baseline.XST")));
    // The log must report the exact line count, 15, together with the logic file path.
    assertTrue(log.contains("Logic generated (15 lines) in " + logic), log.toString());
  }

  @Test
  void writesNoFileWithoutSelectedSections() throws Exception {
    // Switches both the Baseline and Interlock sections off in one edit, leaving no section
    // selected.
    run(c -> c.replace("Name=\"Baseline\" Value=\"true\"/><BooleanParameter Name=\"Interlock\" Value=\"true\"",
        "Name=\"Baseline\" Value=\"false\"/><BooleanParameter Name=\"Interlock\" Value=\"false\""));

    assertTrue(log.contains("The logic file will not be generated (no sections selected)"), log.toString());
    // With nothing selected, no logic file may be created at all, not even an empty one.
    assertFalse(Files.exists(app.resolve("Output/UnityExample_Logic.XEF")));
  }
}

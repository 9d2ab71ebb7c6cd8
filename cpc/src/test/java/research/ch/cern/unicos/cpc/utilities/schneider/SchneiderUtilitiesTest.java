/*
 * Exercises the Schneider utilities: splitting a Unity XML export into one file per program, block
 * and configuration and exporting its variables; wrapping long text lines in the Unity formatter;
 * reporting of validation without data or environment; and case-insensitive language lookup. Every
 * output goes to a per-test temporary folder, and the registered UserLog collects the user report
 * messages that the assertions search.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.cpc.utilities.schneider.formatters.UnityCodeFormatter;
import research.ch.cern.unicos.userreport.UserLog;

/** The program split, the variable export, the line wrapping and the schema validation. */
class SchneiderUtilitiesTest {

  @TempDir
  Path out;

  @RegisterExtension
  final UserLog log = new UserLog();

  @Test
  void splitsProgramsBlocksAndSectionsAndExportsEachVariableOnce() throws Exception {
    // One fragment of each kind: an ST section, FBD, LD, SFC, an EFB type, a DDT, the three
    // configuration parts and a data block whose first variable breaks its attributes over two
    // lines.
    String content = "<program><identProgram name=\"Main\" type=\"section\"></identProgram><STSource>A := B;<comment>x</comment></STSource></program>\n"
        + "<program><identProgram name=\"Draw\"></identProgram><FBDSource></FBDSource></program>\n"
        + "<program><identProgram name=\"Ladder\"></identProgram><LDSource></LDSource></program>\n"
        + "<SFCProgram><identProgram name=\"Seq\"></identProgram><chartSource></chartSource></SFCProgram>\n"
        + "<EFBSource nameOfEFBType=\"FB1\" version=\"1\"></EFBSource><DDTSource DDTName=\"T1\"></DDTSource>\n"
        + "<IOConf>io</IOConf><comm>net</comm><logicConf>tasks</logicConf>\n"
        + "<dataBlock>\n<variables name=\"V1\"\n typeName=\"INT\"></variables>\n<variables name=\"A0\" typeName=\"BOOL\"></variables></dataBlock>";
    // This file supplies V1's topological address, which the variable export pairs with the type
    // found in the content.
    Path source = Files.writeString(out.resolve("source.xml"), "<dataBlock><variables name=\"V1\" topologicalAddress=\"%MW100\"></variables></dataBlock>");
    Path noData = Files.writeString(out.resolve("nodata.xml"), "<program></program>");
    SchneiderProgramUtils utils = new SchneiderProgramUtils();
    // Header and footer wrap the ST output, as the expected Main.XST shows.
    utils.writeStHeader("<ST>");
    utils.writeStFooter("</ST>");

    utils.splitPrograms("APP", content, out + "/", source.toFile(), noData.toFile());

    // The comment text inside the ST source is emptied to <comment/>.
    assertEquals("<ST><program><identProgram name=\"Main\" type=\"section\"></identProgram><STSource>A := B;<comment/></STSource></program></ST>",
        Files.readString(out.resolve("Main.XST")));
    // File names come from the program name, EFB type or DDT name plus a language or kind
    // extension; configuration files take the application name as prefix.
    for (String file : List.of("Draw.XBD", "Seq.XSF", "FB1.XDB", "T1.XDD", "APP_configuration.XHW", "APP_communication.XCM",
        "APP_logicConf.XHW", "TXT/Main.XST")) {
      assertTrue(Files.exists(out.resolve(file)), file);
    }
    assertEquals("<comm>net</comm>", Files.readString(out.resolve("APP_communication.XCM")));
    // LD is not a supported language, so no file is written and the program id is logged.
    assertFalse(Files.exists(out.resolve("Ladder.XST")));
    assertTrue(log.contains("Unable to detect PLC language for program id: Ladder"), log.toString());
    // Sorted by name, with tab-separated name, address (empty for A0) and type; V1 appears once,
    // although it is declared in both the content and the source.
    assertEquals(List.of("A0\t\tBOOL", "V1\t%MW100\tINT"), Files.readAllLines(out.resolve("APP_variables.txt")));
    String xsy = Files.readString(out.resolve("APP_variables.xsy"));
    // The source's variable is appended after the content's two, and the newline inside V1's
    // attributes has become a space.
    assertTrue(xsy.contains("<variables name=\"V1\" typeName=\"INT\"></variables>\n<variables name=\"A0\" typeName=\"BOOL\"></variables>"
        + "<variables name=\"V1\" topologicalAddress=\"%MW100\"></variables>\n    </dataBlock>\n</VariablesExchangeFile>"), xsy);
  }

  @Test
  void wrapsLongTextLinesOnlyAndCountsTheLinesOfTheLastCall() {
    UnityCodeFormatter formatter = new UnityCodeFormatter();
    // The 100 words make 499 characters, over the 300 allowed per line.
    String words = "word ".repeat(100).trim();
    String tag = "<comment>" + words + "</comment>";
    // The text line is split after a space, while the line holding the markup stays whole.
    String[] lines = formatter.format(new StringBuilder(words + "\n" + tag)).split(System.lineSeparator());
    assertEquals(3, lines.length);
    assertTrue(lines[0].length() <= 300 && lines[0].endsWith(" "));
    assertEquals(words, lines[0] + lines[1]);
    assertEquals(tag, lines[2]);
    // One added line from the wrap; the second call wraps the same text once more, so the count
    // describes only that call.
    assertEquals(1, formatter.getAdditionalLinesGenerated());
    formatter.format(new StringBuilder(words));
    assertEquals(1, formatter.getAdditionalLinesGenerated());
  }

  @Test
  void validationWithoutDataOrRegistryIsReportedAsNotPerformed() {
    SchneiderDataValidation validation = new SchneiderDataValidation();
    // Without data the validation reports that it was not performed.
    validation.validate();
    assertTrue(log.contains("Validation was not performed. First generate some data to be validated."), log.toString());
    validation.addData("<a/>", UnityDataValidationType.LOGIC);
    // With data but no validation environment, the run reports a setup failure and still finishes
    // with 0 errors.
    validation.validate();
    assertTrue(log.contains("Unable to setup output validation environment. Output validation was not performed."), log.toString());
    assertTrue(log.contains("Validation completed with 0 errors."), log.toString());
  }

  @Test
  void languagesAreFoundInAnyCase() {
    assertEquals(SchneiderPlcLanguage.FBD, SchneiderPlcLanguage.getInstance("fbd"));
    assertEquals(".XSF", SchneiderPlcLanguage.getInstance("SFC").getFileExtension());
    // LD has no language constant, so the lookup throws.
    assertThrows(IllegalArgumentException.class, () -> SchneiderPlcLanguage.getInstance("LD"));
  }
}

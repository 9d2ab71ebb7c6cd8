package research.ch.cern.unicos.plugins.tia.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;

/** Runs the generator on a copy of examples/tia whose Resources link to stubs/resources. */
class TIALogicGeneratorTest {

  /**
   * Each run gets a fresh application folder, so Output/Logic starts empty and the assertFalse
   * checks prove the generator did not write those files.
   */
  @TempDir
  Path app;

  private String output(String file) throws Exception {
    return Files.readString(app.resolve("Output/Logic").resolve(file));
  }

  @Test
  void writesGlobalSelectedSectionAndDependentLogicFiles() throws Exception {
    // This path is relative to the working directory, so the test must run from the logic module
    // folder.
    Path example = Path.of("../examples/tia");
    Files.copy(example.resolve("UnicosApplication.xml"), app.resolve("UnicosApplication.xml"));
    // PCO_Plant's CL section comes from a user logic file, which builds on the standard section.
    Files.writeString(app.resolve("spec.xml"), Files.readString(example.resolve("spec.xml"))
        .replace("<cell>LogicDeviceDefinitions:Master</cell></row>\n    <row><cell>PCO_Plant</cell><cell></cell>",
            "<cell>LogicDeviceDefinitions:Master</cell><cell>LogicDeviceDefinitions:CustomLogicSections:CL</cell></row>\n"
                + "    <row><cell>PCO_Plant</cell><cell></cell><cell>Plant_CL.py</cell>"));
    Files.writeString(app.resolve("Plant_CL.py"), "from TIA_PcoSection_Standard import PcoSection\n\n"
        + "class CL(PcoSection):\n    title = 'User logic'\n");
    // The resources are linked rather than copied. Creating the link fails where the file system
    // or user cannot make symbolic links.
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    // The configuration is read from the copy, so all output lands under the temporary folder.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));

    TIALogicGenerator.getPluginManager().start();

    // The expected text uses CRLF line ends. The calls list each PCO section first and then the
    // dependent logic, in that order.
    assertEquals("// Logic of TiaExample, all sections: True\r\nFUNCTION \"Logic_Run\" : VOID\r\nBEGIN\r\n"
        + "  \"PCO_Plant_CL\"();\r\n  \"PCO_Tank_CL\"();\r\n  \"ONOFF_Pump_DL\"();\r\nEND_FUNCTION\r\n\r\n", output("Logic_Global.SCL"));
    assertEquals("FUNCTION \"PCO_Plant_CL\" : VOID\r\n// User logic of PCO_Plant\r\nBEGIN\r\nEND_FUNCTION\r\n", output("PCO_Plant_CL.SCL"));
    assertEquals("FUNCTION \"PCO_Tank_CL\" : VOID\r\n// Control logic of PCO_Tank\r\nBEGIN\r\n"
        + "  // dependent: ONOFF_Pump (OnOff)\r\nEND_FUNCTION\r\n", output("PCO_Tank_CL.SCL"));
    assertEquals("FUNCTION \"ONOFF_Pump_DL\" : VOID\r\n// OnOff logic of ONOFF_Pump, master PCO_Tank, PCO PCO_Tank\r\n"
        + "BEGIN\r\nEND_FUNCTION\r\n", output("ONOFF_Pump_DL.SCL"));
    // IL and the DigitalAlarm dependent logic are not selected.
    assertFalse(Files.exists(app.resolve("Output/Logic/PCO_Plant_IL.SCL")));
    // DA_Level is absent because only the OnOff dependent logic is selected.
    assertFalse(Files.exists(app.resolve("Output/Logic/DA_Level_DL.SCL")));
  }
}

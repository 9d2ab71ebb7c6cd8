/*
 * Runs the TIA instance generator on a temporary copy of the tia example. Each test can pass edit
 * functions that rewrite the text of the configuration and the spec before they are written. The
 * tests then check the files under Output/Instances and the captured log. One test also covers the
 * case where generation stops before writing them.
 */
package research.ch.cern.unicos.plugins.tia.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import research.ch.cern.unicos.userreport.UserLog;

/** Runs the generator on a copy of examples/tia whose Resources link to stubs/resources. */
class TIAInstanceGeneratorTest {

  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  /**
   * Edits only the configuration; the spec is copied unchanged.
   */
  private void run(UnaryOperator<String> config) throws Exception {
    run(config, s -> s);
  }

  private void run(UnaryOperator<String> config, UnaryOperator<String> spec) throws Exception {
    Path example = Path.of("../examples/tia");
    Files.writeString(app.resolve("UnicosApplication.xml"), config.apply(Files.readString(example.resolve("UnicosApplication.xml"))));
    Files.writeString(app.resolve("spec.xml"), spec.apply(Files.readString(example.resolve("spec.xml"))));
    // Links Resources to the absolute stub folder, so the file system must allow symbolic links.
    Files.createSymbolicLink(app.resolve("Resources"), Path.of("../stubs/resources/Resources").toAbsolutePath());
    // Applied before start so that the generator reads this application's configuration.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    TIAInstanceGenerator.getPluginManager().start();
  }

  private String output(String file) throws Exception {
    return Files.readString(app.resolve("Output/Instances").resolve(file));
  }

  @Test
  void writesDbNumbersInDeviceOrderAndTheTemplateFiles() throws Exception {
    run(c -> c);

    // The first 12 lines are checked in order. Baseline DBs start at 100 (TSPP 100, WinCC OA 101),
    // and typed DBs start at 140. The DI and DI_FI DBs take 140 to 145, and AI starts at 146.
    List<String> dbs = output("DBs.txt").lines().toList();
    // Baseline from 1stDB; types from 1stDB + 40 in the order file's order, with the resources of
    // their (non-)optimized list and fast interlock DBs.
    assertEquals(List.of("DB_TSPP : 100;", "DB_WinCCOA : 101;", "DB_DI_All : 140;", "DB_DI_All2 : 141;", "DB_DI_ManRequest : 142;",
        "DB_bin_Status_DI : 143;", "DB_DI_FI : 144;", "DB_bin_Status_DI_FI : 145;", "DB_AI_All : 146;", "DB_AI_All2 : 147;",
        "DB_bin_Status_AI : 148;", "DB_ana_Status_AI : 149;"), dbs.subList(0, 12));
    // The last DB of the run is the PCO binary status DB, 174.
    assertEquals("DB_bin_Status_PCO : 174;", dbs.get(dbs.size() - 1));
    // The SCL agrees with DBs.txt: DB_DI_FI is DB144, and its status is word 0 of DB145.
    assertTrue(output("DI.scl").contains("DATA_BLOCK \"DB_DI_FI\" // DB144\nVAR\n  DI_Level : \"CPC_FB_DI\"; // status %DB145.DBW0\n"));
    assertTrue(output("PCO.scl").contains("  PCO_Tank : \"CPC_FB_PCO\"; // status %DB174.DBW2\n"));
    // Global constants: 11 status tables, 1 PID group and the WinCC OA DB at 101, as listed above.
    assertTrue(output("Global.scl").contains("NB_STATUS_TABLES : INT := 11;\n  NB_PID_GROUPS : INT := 1;\n  DB_WINCCOA : INT := 101;"));
  }

  @Test
  void numbersTheSecondPcoDbAboveTheLimitSize() throws Exception {
    // Adds 50 PCO rows, PCO_X0 to PCO_X49, to the spec's last sheet. This needs the exact
    // "</sheet>\n</workbook>" text in the spec.
    run(c -> c, s -> s.replace("</sheet>\n</workbook>", IntStream.range(0, 50)
        .mapToObj(i -> "<row><cell>PCO_X" + i + "</cell><cell></cell></row>").collect(Collectors.joining()) + "</sheet></workbook>"));

    // PCO_X48 opens DB_PCO_All2 as DB173, so the first PCO DB is full after PCO_X47.
    assertTrue(output("PCO.scl").contains("DATA_BLOCK \"DB_PCO_All2\" // DB173\nVAR\n  PCO_X48 : "), output("PCO.scl"));
    assertTrue(output("DBs.txt").lines().toList().contains("DB_PCO_All2 : 173;"));
  }

  @Test
  void writesWhatTheCommissioningRulesPass() throws Exception {
    // The rules file defines an IOCommissioning class whose process writes "<IOCommissioning/>"
    // through the plug-in interface.
    Files.writeString(app.resolve("rules.py"), "from research.ch.cern.unicos.plugins.interfaces import APlugin\n"
        + "class IOCommissioning:\n  def process(self, project):\n    APlugin.getPluginInterface().writeCommissioningInfo('<IOCommissioning/>')\n");
    // Switches IOCommissioning on and inserts a list pointing CommissioningRules to rules.py ahead
    // of PLCDeclarations; the output must then hold exactly that text.
    run(c -> c.replace("\"IOCommissioning\" Value=\"false\"", "\"IOCommissioning\" Value=\"true\"").replace("<PLCDeclarations>",
        "<ParameterList Name='IOCommissioning'><PathParameter Name='CommissioningRules' Value='rules.py'/></ParameterList><PLCDeclarations>"));

    assertEquals("<IOCommissioning/>", output("IOCommissioning.xml").trim());
  }

  @Test
  void reportsTooLongSymbolsAndStopsOnADuplicatedAddress() throws Exception {
    StringBuilder many = new StringBuilder();
    // Builds 39 extra global_DB baseline resources, DB_X0 to DB_X38.
    for (int i = 0; i < 39; i++) {
      many.append("<ParameterList Name='X").append(i).append("'><StringParameter Name='Name' Value='DB_X").append(i)
          .append("'/><StringParameter Name='Nature' Value='global_DB'/><StringParameter Name='Description' Value=''/>"
              + "<StringParameter Name='Associated' Value=''/></ParameterList>");
    }
    // Switches to S7-300 and renames TSPP to a 28-character symbol, over the 24 allowed; the
    // extras are inserted into BaselineResources.
    run(c -> c.replace("S7-1500", "S7-300").replace("Value=\"DB_TSPP\"", "Value=\"DB_TimeStampPushProtocolData\"")
        .replace("<ParameterList Name=\"BaselineResources\">", "<ParameterList Name=\"BaselineResources\">" + many));

    assertTrue(log.contains("Name of the symbol DB_TimeStampPushProtocolData is too long. Maximum length is 24."), log.toString());
    // Two baseline DBs plus 39 extra ones make 41; numbered one after another from 100, they reach
    // 140, which is DB_DI_All's number in the first test.
    assertTrue(log.contains("Exception in the initialization of the TIAPLCMemoryMapper: Duplicated address for resource: DB_DI_All"),
        log.toString());
    // The duplicate stops generation before DBs.txt is written.
    assertFalse(Files.exists(app.resolve("Output/Instances/DBs.txt")));
  }
}

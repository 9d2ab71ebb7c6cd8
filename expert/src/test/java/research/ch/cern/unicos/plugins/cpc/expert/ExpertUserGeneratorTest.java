/*
 * Tests the expert user generator on a temporary application. Each test writes a minimal
 * UnicosApplication.xml that names the templates to run and applies it to the core parameters. It
 * also writes small Python template classes into the templates folder, then starts the generator.
 * The checks cover the files the templates wrote and the log lines the UserLog extension captures.
 */
package research.ch.cern.unicos.plugins.cpc.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.userreport.UserLog;

class ExpertUserGeneratorTest {

  @TempDir
  Path app;

  @RegisterExtension
  final UserLog log = new UserLog();

  private void application(String templates) throws Exception {
    Files.createDirectories(app.resolve("templates"));
    // TemplatesFolder is "templates"; the given entries fill TemplatesToExecute, and an empty
    // string leaves that list empty.
    Files.writeString(app.resolve("UnicosApplication.xml"), "<ConfigurationRoot xmlns=\"urn:research-ch-cern-unicos:parametershandling\">"
        + "<ConfigInfo><Name Value=\"A\"/></ConfigInfo><Parameters><ApplicationData/>"
        + "<ParameterList Name=\"TechnicalData\"><ParameterList Name=\"PluginsList\"><ParameterList Name=\"ExpertUserGenerator\">"
        + "<ParameterList Name=\"Templates\"><PathParameter Name=\"TemplatesFolder\" Value=\"templates\"/></ParameterList>"
        + "<ParameterList Name=\"TemplatesToExecute\">" + templates + "</ParameterList>"
        + "</ParameterList></ParameterList></ParameterList></Parameters></ConfigurationRoot>");
    // Must follow the file write; the generator started later reads this configuration.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
  }

  private void template(String name, String body) throws Exception {
    // For name "One" this writes templates/One_Template.py defining class One with a process
    // method; body lines need four spaces of indent to sit inside that method.
    Files.writeString(app.resolve("templates").resolve(name + "_Template.py"), "class " + name + ":\n  def process(self):\n" + body);
  }

  @Test
  void runsTheSelectedTemplates() throws Exception {
    application("<PathParameter Name=\"One_Template.py\" Value=\"One_Template.py\"/>"
        + "<PathParameter Name=\"Two_Template.py\" Value=\"Two_Template.py\"/>");
    // The two %s placeholders are the file's base name and its content; the asserts on app/one.txt
    // show the relative name ends up in the application folder.
    String write = "    from research.ch.cern.unicos.utilities import AbsolutePathBuilder\n"
        + "    open(AbsolutePathBuilder.getAbsolutePath('%s.txt'), 'w').write('%s')\n";
    template("One", String.format(write, "one", "1"));
    template("Two", String.format(write, "two", "2"));

    // The asserts come right after start returns, so both templates have run by then.
    ExpertUserGenerator.getPluginManager().start();

    assertEquals("1", Files.readString(app.resolve("one.txt")));
    assertEquals("2", Files.readString(app.resolve("two.txt")));
    assertTrue(log.contains("ExpertUserGenerator progress: 100%"), log.toString());
    assertTrue(log.contains("ExpertUserGenerator finished successfully."), log.toString());
  }

  @Test
  void reportsNoSelectionAndARaisingTemplate() throws Exception {
    // With nothing selected the generator reports that and still finishes successfully.
    application("");
    ExpertUserGenerator.getPluginManager().start();
    assertTrue(log.contains("There are no selected files to process."), log.toString());
    assertTrue(log.contains("ExpertUserGenerator finished successfully."), log.toString());

    // A template that raises ValueError puts its text among the PROGRAM messages, and the run
    // finishes with errors.
    application("<PathParameter Name=\"Bad_Template.py\" Value=\"Bad_Template.py\"/>");
    template("Bad", "    raise ValueError('broken rule')\n");
    ExpertUserGenerator.getPluginManager().start();
    assertTrue(UserReportGenerator.getInstance().getMessages(UserReportGenerator.type.PROGRAM).stream()
        .anyMatch(m -> m.contains("broken rule")));
    assertTrue(log.contains("ExpertUserGenerator finished with errors."), log.toString());
  }
}

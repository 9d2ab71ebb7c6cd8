/*
 * Checks that the templates initializer registers the template folders named in an application
 * config and tolerates a configured folder that does not exist. The config sets a shared folder
 * and, for the plugin Gen, a templates folder with a relative user subfolder and a missing rule
 * folder. The test then processes a user template that imports a helper from the shared folder,
 * and a missing template.
 */
package research.ch.cern.unicos.templateshandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

class TemplatesProcessorInitializerTest {

  @TempDir
  Path app;

  @Test
  void registersTheConfiguredFoldersAndSkipsAMissingOne() throws Exception {
    // The shared and templates folders are absolute paths; UserTemplatesFolder is relative, and
    // GlobalRuleFolder names a folder never created.
    Files.writeString(app.resolve("UnicosApplication.xml"), "<ConfigurationRoot xmlns=\"urn:research-ch-cern-unicos:parametershandling\">"
        + "<ConfigInfo><Name Value=\"A\"/></ConfigInfo><Parameters><ApplicationData>"
        + "<ParameterList Name=\"GeneralData\"><PathParameter Name=\"SharedTemplatesFolder\" Value=\"" + app.resolve("shared") + "\"/></ParameterList>"
        + "</ApplicationData><ParameterList Name=\"TechnicalData\"><ParameterList Name=\"PluginsList\"><ParameterList Name=\"Gen\">"
        + "<ParameterList Name=\"Templates\"><PathParameter Name=\"TemplatesFolder\" Value=\"" + app.resolve("templates") + "\"/>"
        + "<StringParameter Name=\"UserTemplatesFolder\" Value=\"user\"/><StringParameter Name=\"GlobalRuleFolder\" Value=\"missing\"/>"
        + "</ParameterList></ParameterList></ParameterList></ParameterList></Parameters></ConfigurationRoot>");
    Files.createDirectories(app.resolve("shared"));
    Files.createDirectories(app.resolve("templates/user"));
    // The helper defined in the shared folder returns its argument twice.
    Files.writeString(app.resolve("shared/Helper.py"), "def twice(s):\n  return s + s\n");
    // The template in the user folder imports the helper, so both folders must be searchable for
    // it to load.
    Files.writeString(app.resolve("templates/user/Echo_Template.py"),
        "import Helper\nclass Echo:\n  def process(self, out, text):\n    out.add(Helper.twice(text))\n");
    // Makes this file the current config before its mapper is read.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(app.resolve("UnicosApplication.xml")));
    XMLConfigMapper config = CoreManager.getITechnicalParameters().getXMLConfigMapper();

    // Must not fail even though the configured rule folder is missing.
    CoreManager.getCoreBeansFactory().getBean(TemplatesProcessorInitializer.class).initialize(app.toString(), "Gen", config);

    List<String> out = new ArrayList<>();
    assertTrue(TemplatesProcessor.getInstance().processUnicosTemplate("Echo_Template.py", "Echo", out, "ab"));
    // The input ab doubled by the shared helper gives abab as the only line added.
    assertEquals(List.of("abab"), out);
    // A template in none of the registered folders must throw GenerationException.
    assertThrows(GenerationException.class,
        () -> TemplatesProcessor.getInstance().processUnicosTemplate("Missing_Template.py", "Missing"));
  }
}

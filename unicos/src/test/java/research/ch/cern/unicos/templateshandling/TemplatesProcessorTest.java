/*
 * Tests that TemplatesProcessor runs Python template classes. A template can be named by absolute
 * path or by bare file name looked up in registered folders. The processor calls the named class's
 * process method with the Java arguments given after the class name, and a Python exception comes
 * back as a GenerationException. Each test writes its templates under a JUnit temporary folder and
 * reads results from the Java list that the template appends to.
 */
package research.ch.cern.unicos.templateshandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.plugins.interfaces.GenerationException;

class TemplatesProcessorTest {

  @TempDir
  Path tmp;

  /**
   * Creates the folder under tmp, with any missing parents, then writes body into the named file
   * and returns it so a test can pass its absolute path.
   */
  private File template(String folder, String name, String body) throws IOException {
    final Path dir = Files.createDirectories(tmp.resolve(folder));
    return Files.writeString(dir.resolve(name), body).toFile();
  }

  @Test
  void runsTemplateClassWithJavaArguments() throws Exception {
    final File file = template("abs", "Calc_Template.py",
        "class Calc:\n  def process(self, out, n, s):\n    out.add('%s-%d' % (s, n * 2))\n");
    final List<String> out = new ArrayList<>();
    // The list and the two trailing arguments arrive in process as out, n and s, so 21 is doubled
    // to 42 and formatted with "x" as "x-42". Process returns nothing here, and the call still
    // reports true.
    assertTrue(TemplatesProcessor.getInstance().processUnicosTemplate(file.getAbsolutePath(), "Calc", out, 21, "x"));
    assertEquals(List.of("x-42"), out);
  }

  @Test
  void userFolderTemplateWinsOverSystemPath() throws Exception {
    // The template is formatted twice: the first %s is the text it adds and the second is the
    // value process returns, so the two copies show which file ran.
    final String body = "class Over:\n  def process(self, out):\n    out.add('%s')\n    return %s\n";
    template("sys", "Over_Template.py", String.format(body, "system", "True"));
    template("user", "Over_Template.py", String.format(body, "user", "False"));
    final TemplatesProcessor processor = TemplatesProcessor.getInstance();
    processor.addSystemPath(tmp.resolve("sys").toFile());
    processor.addUserTemplatesFolder(tmp.resolve("user").toFile());
    final List<String> out = new ArrayList<>();
    // Only a bare file name is given, so the processor resolves it through its folders. The user
    // copy added "user" and returned False, and the call passes that False back.
    assertFalse(processor.processUnicosTemplate("Over_Template.py", "Over", out));
    assertEquals(List.of("user"), out);
  }

  @Test
  void raisingTemplateGivesGenerationException() throws Exception {
    final File file = template("err", "Bad_Template.py",
        "class Bad:\n  def process(self):\n    raise ValueError('no such device type')\n");
    // The Python ValueError text has to survive into the GenerationException message.
    final GenerationException e = assertThrows(GenerationException.class,
        () -> TemplatesProcessor.getInstance().processUnicosTemplate(file.getAbsolutePath(), "Bad"));
    assertTrue(e.getMessage().contains("no such device type"), e.getMessage());
  }
}

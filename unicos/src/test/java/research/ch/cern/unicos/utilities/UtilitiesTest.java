/*
 * Tests two file helpers in a temporary folder. WriteOutputFile.WriteFile writes text in a given
 * encoding, creates missing parent folders and returns the line count.
 * JarFileExtractor.extractFolder copies one folder's jar entries with that folder prefix removed
 * and reports whether any matched.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

  @TempDir
  Path tmp;

  @Test
  void writeFileCreatesParentsAndCountsLines() throws Exception {
    final File out = tmp.resolve("a/b/out.scl").toFile();
    // The result is three lines because "\r\n" and "\n" each end one, and the text is written back
    // byte for byte.
    assertEquals(3, WriteOutputFile.WriteFile(out.getPath(), "l1\r\nl2\nl3\n", "UTF-8"));
    assertEquals("l1\r\nl2\nl3\n", Files.readString(out.toPath()));
  }

  @Test
  void extractFolderStripsFolderPrefix() throws Exception {
    final File jar = tmp.resolve("t.jar").toFile();
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
      // Each entry's content is its own name, so a copied file shows which entry it came from.
      for (String name : new String[] {"flexExtractor/FlexExtractor.py", "flexExtractor/lib/m.py", "other/x.py"}) {
        out.putNextEntry(new JarEntry(name));
        out.write(name.getBytes());
      }
    }
    final Path dest = tmp.resolve("dest");
    try (JarFile jarFile = new JarFile(jar)) {
      assertTrue(JarFileExtractor.extractFolder(jarFile, "flexExtractor", dest.toString()));
      // No entry lies under "missing", so the call reports false and copies nothing.
      assertFalse(JarFileExtractor.extractFolder(jarFile, "missing", dest.toString()));
    }
    assertEquals("flexExtractor/lib/m.py", Files.readString(dest.resolve("lib/m.py")));
    assertTrue(dest.resolve("FlexExtractor.py").toFile().isFile());
    // other/x.py lies outside flexExtractor and is not copied.
    assertFalse(dest.resolve("x.py").toFile().exists());
  }
}

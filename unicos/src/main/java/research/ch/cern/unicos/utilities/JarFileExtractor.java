package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Extracts the entries of a jar file to a folder.
 */
public final class JarFileExtractor {

  private JarFileExtractor() {
  }

  /**
   * Extracts the content of a folder of the jar into destDir, without the folder prefix
   * ("flexExtractor/a/b.py" lands at "destDir/a/b.py").
   *
   * @return false when the jar holds no file in that folder
   */
  public static boolean extractFolder(JarFile jarFile, String folderInJar, String destDir) throws IOException {
    // The trailing slash keeps a folder such as "flexExtractor" from matching entries of
    // "flexExtractorOld/".
    final String prefix = folderInJar.endsWith("/") ? folderInJar : folderInJar + "/";
    return extractEntries(jarFile, prefix, destDir) > 0;
  }

  /** Extracts the whole jar into destDir. */
  public static void extract(JarFile jarFile, String destDir) throws IOException {
    extractEntries(jarFile, "", destDir);
  }

  /**
   * Returns the number of files written; directory entries are not counted. An empty prefix takes
   * every entry.
   */
  private static int extractEntries(JarFile jarFile, String prefix, String destDir) throws IOException {
    int files = 0;
    for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
      final JarEntry entry = entries.nextElement();
      // Skips entries outside the folder and the folder's own entry, whose stripped name would be
      // empty and point at destDir itself.
      if (!entry.getName().startsWith(prefix) || entry.getName().length() == prefix.length()) {
        continue;
      }
      final File target = new File(destDir, entry.getName().substring(prefix.length()));
      if (entry.isDirectory()) {
        Files.createDirectories(target.toPath());
        continue;
      }
      // Parents are created here too, because a jar need not list directory entries before its
      // files.
      Files.createDirectories(target.getParentFile().toPath());
      try (InputStream in = jarFile.getInputStream(entry)) {
        // Existing files at the target are overwritten.
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      files++;
    }
    return files;
  }
}

package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;

/**
 * Copies the content of a classpath folder, in the file system or in a jar, to a folder.
 */
public final class ClassPathResourcesCopier {

  private ClassPathResourcesCopier() {
  }

  /** Copies the content of sourceFolder (a file: or jar: URI) recursively into destFolder. */
  public static void copyResources(URI sourceFolder, String destFolder) throws IOException {
    // The entry name of the connection is the folder's path inside the jar.
    if ("jar".equals(sourceFolder.getScheme())) {
      final JarURLConnection connection = (JarURLConnection) sourceFolder.toURL().openConnection();
      JarFileExtractor.extractFolder(connection.getJarFile(), connection.getEntryName(), destFolder);
    } else {
      // Any other URI must be a file: URI; File rejects other schemes.
      org.apache.commons.io.FileUtils.copyDirectory(new File(sourceFolder), new File(destFolder));
    }
  }
}

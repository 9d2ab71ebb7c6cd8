package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the project.
 */
public final class FileUtils {

  private FileUtils() {
  }

  /** The extension of the file name without the dot, or "" when it has none. */
  public static String getFileExtension(File file) {
    final String name = file.getName();
    // The last dot counts, so "a.tar.gz" gives "gz"; ".project" gives "project" and "name." gives
    // "".
    final int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** Deletes a file or a folder with all its content; a missing file is ignored. */
  public static void deleteFile(File file) {
    org.apache.commons.io.FileUtils.deleteQuietly(file);
  }

  /** Copies the files and folders (recursively) into the directory, creating it if needed. */
  public static void copyFilesToDirectory(File[] files, File directory) throws IOException {
    // The directory is made first so each copy has a target; it fails with IOException when the
    // path exists as a plain file.
    org.apache.commons.io.FileUtils.forceMkdir(directory);
    for (File file : files) {
      if (file.isDirectory()) {
        org.apache.commons.io.FileUtils.copyDirectoryToDirectory(file, directory);
      } else {
        org.apache.commons.io.FileUtils.copyFileToDirectory(file, directory);
      }
    }
  }
}

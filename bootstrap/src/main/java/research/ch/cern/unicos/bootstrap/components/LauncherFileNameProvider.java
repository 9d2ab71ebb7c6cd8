package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.util.Locale;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;

/**
 *
 * Provider of the launcher file locations for the components.
 *
 */
@Service
public class LauncherFileNameProvider {

  /**
   * The name of the OS.
   */
  private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);

  /**
   * Returns the launcher file name.
   *
   * @param artifactId The artifact id of the component.
   * @param version The version of the component.
   * @return The launcher file name.
   */
  public String get(final String artifactId, final String version) {
    // Windows launchers need the .bat extension to be executable; elsewhere the file has no
    // extension and is made executable by the writer. For example, artifact "tool" version "1.2"
    // gives "tool-1.2.bat" on Windows and "tool-1.2" elsewhere, inside the local repository.
    if (OS_NAME.contains("win")) {
      return Bootstrap.getLocalRepository() + File.separator + artifactId + '-' + version + ".bat";
    }
    else {
      return Bootstrap.getLocalRepository() + File.separator + artifactId + '-' + version;
    }
  }
}

package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

import research.ch.cern.unicos.core.CoreManager;

/** Resolves configured paths against the current application folder (the folder of its UnicosApplication.xml). */
public final class AbsolutePathBuilder {

  private AbsolutePathBuilder() {
  }

  /** The absolute path of an application path parameter; null when the parameter is absent. */
  public static String getApplicationPathParameter(String appParamPath) {
    return getAbsolutePath(mapper().getApplicationParameter(appParamPath));
  }

  /** The absolute path of a technical path parameter ({@code <pluginId>:...}); null when absent. */
  public static String getTechnicalPathParameter(String techParamPath) {
    return getAbsolutePath(mapper().getTechnicalParameter(techParamPath));
  }

  /**
   * The path itself when absolute, else resolved against the application folder. A trailing separator
   * is kept (an empty path gives the folder with one), since callers append subfolders directly.
   */
  public static String getAbsolutePath(String path) {
    // Null and absolute paths are returned unchanged.
    if (path == null || new File(path).isAbsolute()) {
      return path;
    }
    String absolute = new File(applicationFolder(), path).getAbsolutePath();
    // File drops a trailing separator, so it is added back: "Output/" gives "<app>/Output/" and ""
    // gives "<app>/". Both slash forms count.
    boolean folder = path.isEmpty() || path.endsWith("/") || path.endsWith("\\");
    return folder && !absolute.endsWith(File.separator) ? absolute + File.separator : absolute;
  }

  private static XMLConfigMapper mapper() {
    return CoreManager.getITechnicalParameters().getXMLConfigMapper();
  }

  private static File applicationFolder() {
    try {
      // Looked up on each call, so it follows a change of application.
      return mapper().getConfigResource().getFile().getAbsoluteFile().getParentFile();
    } catch (IOException e) {
      throw new IllegalStateException("The application configuration is not a file: " + e.getMessage(), e);
    }
  }
}

package research.ch.cern.unicos;

import java.io.File;
import java.lang.reflect.Method;

import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/**
 * The plug-in launcher: {@code java -Dplugin=<plug-in class> [-DapplicationPath=<folder>] Main}
 * gets the class's plug-in through its static {@code getPluginManager()} and starts it. With
 * {@code applicationPath} the plug-in works on that application folder.
 */
public final class Main {

  /** The system property naming the application folder a plug-in works on without a wizard. */
  public static final String APPLICATION_PATH_PROPERTY = "applicationPath";

  private Main() {
  }

  public static void main(String[] args) {
    String pluginClass = System.getProperty("plugin");
    // An empty property is treated like a missing one, and both exit with status 1.
    if (pluginClass == null || pluginClass.isEmpty()) {
      System.err.println("No plug-in given: start with -Dplugin=<plug-in class>.");
      System.exit(1);
    }
    IPlugin plugin;
    try {
      // The class must have a public no-argument getPluginManager.
      Method manager = Class.forName(pluginClass).getMethod("getPluginManager");
      Object result = manager.invoke(null);
      // A null result also fails this check.
      if (!(result instanceof IPlugin)) {
        throw new ClassCastException(pluginClass + " does not give a plug-in.");
      }
      plugin = (IPlugin) result;
    } catch (ReflectiveOperationException | ClassCastException e) {
      System.err.println(pluginClass + " is not a plug-in: " + e);
      System.exit(1);
      // System.exit never returns, but the compiler cannot tell. This return keeps plugin
      // definitely assigned below.
      return;
    }
    String applicationPath = System.getProperty(APPLICATION_PATH_PROPERTY);
    // Without the property, the plug-in runs on whatever configuration is already applied.
    if (applicationPath != null) {
      CoreManager.getITechnicalParameters()
          .applyConfig(new FileSystemResource(new File(applicationPath, "UnicosApplication.xml")));
    }
    plugin.start();
  }
}

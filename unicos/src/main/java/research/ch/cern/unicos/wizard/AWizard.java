package research.ch.cern.unicos.wizard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/** A wizard plug-in; the last one constructed is the process-wide wizard manager. */
public abstract class AWizard implements IPlugin {

  /** Classpath resource, one per module, listing plug-ins as {@code <id>=<class name>} lines. */
  public static final String PLUGINS_RESOURCE = "META-INF/uab-plugins.properties";

  /** Version reported when the classes do not come from a jar with an Implementation-Version. */
  public static final String DEVELOPMENT_VERSION = "1.0.0-SNAPSHOT";

  private static final Logger LOGGER = Logger.getLogger(AWizard.class.getName());

  /** The current wizard. */
  protected static AWizard wizardInstance;

  private Map<String, String> pluginsSet;

  protected AWizard() {
    // Each construction replaces the process-wide wizard, so getWizardManager returns the most
    // recently created one.
    wizardInstance = this;
  }

  /** The current wizard of the process. */
  public static AWizard getWizardManager() {
    return wizardInstance;
  }

  /** The version of the wizard's jar (its manifest Implementation-Version). */
  public String getVersionId() {
    Package p = getClass().getPackage();
    // No package, or no manifest Implementation-Version as when run from class folders, gives the
    // development version.
    String version = p == null ? null : p.getImplementationVersion();
    return version == null ? DEVELOPMENT_VERSION : version;
  }

  /** The plug-ins the wizard can run: id to class name, read from every {@link #PLUGINS_RESOURCE} on the classpath. */
  public Map<String, String> getPluginsSet() {
    if (pluginsSet == null) {
      pluginsSet = new LinkedHashMap<>();
      try {
        // Every module contributes its own file, merged in the order the class loader lists them;
        // a later file's id overrides an earlier one.
        Enumeration<URL> urls = getClass().getClassLoader().getResources(PLUGINS_RESOURCE);
        while (urls.hasMoreElements()) {
          Properties p = new Properties();
          try (InputStream in = urls.nextElement().openStream()) {
            p.load(in);
          }
          p.stringPropertyNames().forEach(id -> pluginsSet.put(id, p.getProperty(id).trim()));
        }
      }
      catch (IOException e) {
        // Reading stops at the failure; the ids read so far are kept and cached, so the lists are
        // not read again.
        LOGGER.log(Level.SEVERE, "Cannot read the plug-in lists " + PLUGINS_RESOURCE, e);
      }
    }
    return pluginsSet;
  }

  public abstract IWizardGUI getWizardGUI();

  public abstract IWizardModel getWizardModel();
}

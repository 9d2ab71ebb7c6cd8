package research.ch.cern.unicos.plugins.interfaces;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.core.CoreManager;

/** Base of every plug-in: loads its Spring context and knows which plug-in is running. */
public abstract class APlugin implements IPlugin {

  /**
   * Static, so all plug-ins share it. The last one set wins, and it is never reset to null.
   */
  private static IPlugin runningPlugin;

  /** The plug-in whose work is running (the last one started), or null. */
  public static IPlugin getPluginInterface() {
    return runningPlugin;
  }

  /** Marks a plug-in as the running one, so templates and helpers reach it. */
  protected static void setPluginInterface(IPlugin plugin) {
    runningPlugin = plugin;
  }

  /**
   * Loads a plug-in's Spring context with the core context as parent and returns its bean of the
   * given class.
   */
  protected static <T extends APlugin> T loadSpringAppContext(Class<T> pluginClass, String xmlPath) {
    // The core bean factory is the parent, so the plug-in's beans can inject core beans. Each call
    // builds a new context.
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] {xmlPath},
        CoreManager.getCoreBeansFactory());
    return context.getBean(pluginClass);
  }
}

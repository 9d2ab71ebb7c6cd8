package research.ch.cern.unicos.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.parametershandling.ITechnicalParameters;

/** Keeps the core Spring context, loaded on first use; plug-in contexts use it as parent. */
public final class CoreManager {

  /** Class path location of the core context. */
  public static final String CORE_CONTEXT = "spring/application-context.xml";

  /**
   * Shared by every caller; it is only read and written under the class lock in
   * getCoreBeansFactory.
   */
  private static ApplicationContext coreBeansFactory;

  private CoreManager() {
  }

  /** The core context, loaded on the first call. */
  public static synchronized ApplicationContext getCoreBeansFactory() {
    if (coreBeansFactory == null) {
      // If loading the XML context throws, the field stays null, so the next call tries again.
      coreBeansFactory = new ClassPathXmlApplicationContext(CORE_CONTEXT);
    }
    return coreBeansFactory;
  }

  /** The holder of the current application's configuration. */
  public static ITechnicalParameters getITechnicalParameters() {
    // Lookup by type fails when the context holds no bean or several beans of this type.
    return getCoreBeansFactory().getBean(ITechnicalParameters.class);
  }
}

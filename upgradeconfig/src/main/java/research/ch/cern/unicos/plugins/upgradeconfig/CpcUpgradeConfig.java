/*
 * Fills in the CPC-specific hooks of the generic AUpgradePlugin upgrade flow. It supplies a CPC
 * application upgrader, a config-file upgrade tied to the resources package version, the upgrade
 * model's config resource and the wizard group and artifact. A single instance is loaded lazily
 * from a Spring context, and start runs the upgrade without a GUI. The application type comes from
 * the class of the first PLC declaration. That type decides whether user resources need upgrading
 * and how spare folders are cleaned.
 */
package research.ch.cern.unicos.plugins.upgradeconfig;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Named;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.cleanup.ApplicationType;
import research.ch.cern.unicos.cpc.cleanup.UnusedResourcesCleaner;
import research.ch.cern.unicos.plugins.cpcwizard.model.UnicosApplicationCpcModelProvider;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.CpcApplicationUpgrader;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.CpcConfigFileUpgrade;
import research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelException;

/**
 * Implementation of the upgrading.
 */
@Named
public class CpcUpgradeConfig extends AUpgradePlugin {

  /** The Constant PLUGIN_ID. */
  public static final String PLUGIN_ID = "CpcUpgradeConfig";

  /**
   * Classpath location of the Spring XML context that loadSpringAppContext reads to build the
   * plugin instance.
   */
  private static final String APP_CONTEXT = "spring/upgrade-config.xml";

  /**
   * The single instance of the class, as it is implemented with the Singleton pattern.
   */
  private static CpcUpgradeConfig plugin;

  /**
   * Gets the plugin manager.
   *
   * @return the plugin manager
   */
  public static CpcUpgradeConfig getPluginManager() {
    // The Spring context is loaded only when no instance is cached, so later calls return the same
    // object without reloading.
    if (plugin == null) {
      plugin = loadSpringAppContext(CpcUpgradeConfig.class, APP_CONTEXT);
    }
    return plugin;
  }

  @Override
  public String getId() {
    return PLUGIN_ID;
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#
   * getSpecificApplicationUpgrader(research.ch.cern.unicos.utilities.upgrade.application.
   * IApplicationUpgrader, java.util.function.Consumer)
   */
  @Override
  protected IApplicationUpgrader getSpecificApplicationUpgrader(final IApplicationUpgrader genericApplicationUpgrader,
                                                                final Consumer<Void> defaultConsumer) {
    // The same defaultConsumer is handed to CpcApplicationUpgrader for both of its consumer
    // parameters.
    return new CpcApplicationUpgrader(genericApplicationUpgrader, defaultConsumer, defaultConsumer);
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#getSpecificConfigFileUpgrade(java.
   * lang.String)
   */
  @Override
  protected IConfigFileUpgrade getSpecificConfigFileUpgrade(final String version) {
    // The upgrade is built from the resources version held in the inherited
    // resourcesPackageConfig.
    return new CpcConfigFileUpgrade(resourcesPackageConfig.getResourcesVersion());
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#getSpecificConfigResource(research.
   * ch. cern.unicos.updates.registry.UabResource, java.lang.String)
   */
  @Override
  protected Optional<Resource> getSpecificConfigResource(final UabResource uabResource,
                                                         final String applicationPath) {
    // Builds a fresh CPC model provider on each call and asks it for the upgrade model matching
    // this resource and application path.
    try {
      return Optional.of(new UnicosApplicationCpcModelProvider().getUpgradeModelConfig(uabResource, applicationPath)
                                                                .getConfigResource());
    }
    catch (final UnicosApplicationModelException e) {
      // A model exception is not propagated; callers get an empty Optional, meaning no specific
      // config resource is available.
      return Optional.empty();
    }
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#getWizardGroup()
   */
  @Override
  protected String getWizardGroup() {
    return "cern.uab.components.cpc";
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#getWizardArtifact()
   */
  @Override
  protected String getWizardArtifact() {
    return "cpc-wizard";
  }

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin#start()
   */
  @Override
  public void start() {
    runNoGUI();
  }

  @Override
  protected boolean isUserResourcesUpgradeNecessary() {
    final ApplicationType applicationType = getApplicationType();
    // Only S7 and TIA applications report that user resources need upgrading; a UNITY application
    // returns false.
    return applicationType.equals(ApplicationType.S7) || applicationType.equals(ApplicationType.TIA);
  }

  @Override
  protected void cleanSpareFolders() {
    final UnusedResourcesCleaner cleaner = new UnusedResourcesCleaner();
    // Spare-folder cleanup works on the inherited projectPath, using the type derived from the PLC
    // declarations.
    cleaner.cleanApplication(projectPath, getApplicationType());
  }

  /**
   * Gets the {@link ApplicationType} from the XML gathered in the
   * {@link CoreManager#getITechnicalParameters()}.
   * 
   * @return the {@link ApplicationType}
   */
  private ApplicationType getApplicationType() {
    // The manufacturer string is the simple class name of the first PLC declaration. For example,
    // a class named SiemensPLC gives "SiemensPLC", which the lookup below lowercases to
    // "siemensplc" and maps to S7.
    final String theManufacturer = CoreManager.getITechnicalParameters()
                                              .getXMLConfigMapper()
                                              .getPLCDeclarations()
                                              .get(0)
                                              .getClass()
                                              .getSimpleName();

    return getApplicationType(theManufacturer);
  }

  /**
   * Gets the {@link ApplicationType} from the XML, by matching with a map of known manufacturers.
   * 
   * @param theManufacturer the manufacturer, which is converted with {@link String#toLowerCase()}
   *          before the lookup, so its case does not matter.
   * 
   * @return the application type
   */
  private ApplicationType getApplicationType(final String theManufacturer) {
    // The lookup map is rebuilt on every call and wrapped read-only; all keys are stored in lower
    // case so they match the lowercased input.
    final Map<String, ApplicationType> typeMap = Collections.unmodifiableMap(
        Stream.of(new AbstractMap.SimpleEntry<String, ApplicationType>("siemensplc", ApplicationType.S7),
            new AbstractMap.SimpleEntry<String, ApplicationType>("tiaplc", ApplicationType.TIA),
            new AbstractMap.SimpleEntry<String, ApplicationType>("schneiderplc", ApplicationType.UNITY))
              .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));

    // Lowercasing makes the match case-insensitive; a name not among the three keys yields null
    // from Map.get.
    return typeMap.get(theManufacturer.toLowerCase());
  }

}

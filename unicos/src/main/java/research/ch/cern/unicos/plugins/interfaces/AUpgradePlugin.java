package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.Main;
import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesMissingException;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.ResourcesUpgrade;
import research.ch.cern.unicos.utilities.upgrade.SpecFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.application.GenericApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;

/**
 * Base of the plug-ins that upgrade, without a GUI, the application {@code -DapplicationPath} names to the resources
 * version {@code -DresourcesVersion} names, installed for the plug-in's wizard (registry {@code -DregistryLocation}).
 */
public abstract class AUpgradePlugin extends APlugin {

  /** The system property naming the resources version to upgrade to. */
  public static final String RESOURCES_VERSION_PROPERTY = "resourcesVersion";

  /**
   * Failures are reported only through this logger; runNoGUI throws nothing.
   */
  private static final UABLogger LOGGER = UABLogger.getLogger();

  /** The absolute path of the application being upgraded. */
  protected String projectPath;

  /** The application's resources package config before the upgrade. */
  protected ResourcesPackageConfig resourcesPackageConfig;

  /**
   * Receives the generic upgrader to wrap and a consumer that logs the user resources step.
   */
  protected abstract IApplicationUpgrader getSpecificApplicationUpgrader(IApplicationUpgrader genericApplicationUpgrader,
      Consumer<Void> consumer);

  /** The config file upgrade from the application's resources version. */
  protected abstract IConfigFileUpgrade getSpecificConfigFileUpgrade(String resourcesVersion);

  /** The model config to merge the application's config with, asked for after the resources are upgraded. */
  protected abstract Optional<Resource> getSpecificConfigResource(UabResource uabResource, String applicationPath);

  /**
   * With the artifact and the version, identifies the installed resources to upgrade to.
   */
  protected abstract String getWizardGroup();

  /**
   * Also set as the default wizard id before the upgrade starts.
   */
  protected abstract String getWizardArtifact();

  /**
   * Passed as a supplier, so it is evaluated when the upgrader asks, not up front.
   */
  protected abstract boolean isUserResourcesUpgradeNecessary();

  /** Runs after a successful upgrade. */
  protected abstract void cleanSpareFolders();

  /** Upgrades the resources, config and specs of the application; a failure is logged and stops the upgrade. */
  protected void runNoGUI() {
    // Set first, so helpers reaching APlugin.getPluginInterface() during the upgrade see this
    // plug-in.
    setPluginInterface(this);
    UnicosApplicationModelProvider.setDefaultWizardId(getWizardArtifact());
    String path = System.getProperty(Main.APPLICATION_PATH_PROPERTY);
    String version = System.getProperty(RESOURCES_VERSION_PROPERTY);
    try {
      // Checked inside the try, so missing properties end up as a logged failure, not a thrown
      // one.
      if (path == null || version == null) {
        throw new IllegalArgumentException("Start with -D" + Main.APPLICATION_PATH_PROPERTY + "=<application folder> -D"
            + RESOURCES_VERSION_PROPERTY + "=<resources version>");
      }
      projectPath = new File(path).getAbsolutePath();
      // The config must be applied before the resources package config and the upgraders read the
      // application.
      CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(new File(projectPath, "UnicosApplication.xml")));
      resourcesPackageConfig = ResourcesPackageConfig.getInstance(projectPath);
      UabResource resources = ResourcesManager.getInstance().getInstalledResource(getWizardGroup(), getWizardArtifact(), version);
      if (resources == null) {
        throw new ResourcesMissingException("The resources " + version + " of " + getWizardArtifact() + " are not installed");
      }
      LOGGER.log(Level.INFO, "Upgrading " + projectPath + " from resources " + resourcesPackageConfig.getResourcesVersion()
          + " to " + version);
      // The config file upgrade is chosen from the version the application had before the upgrade.
      IApplicationUpgrader generic = new GenericApplicationUpgrader(
          getSpecificConfigFileUpgrade(resourcesPackageConfig.getResourcesVersion()),
          CoreManager.getCoreBeansFactory().getBean(SpecFileUpgrade.class), new ResourcesUpgrade(), step("the config"),
          step("the specs"), step("the resources"));
      SpecUpgradeResult result = getSpecificApplicationUpgrader(generic, step("the user resources")).upgradeApplication(
          projectPath, () -> getSpecificConfigResource(resources, projectPath), resources, new ArrayList<>(), true,
          this::isUserResourcesUpgradeNecessary);
      // Runs whenever upgradeApplication returns, including when the specs were not upgraded.
      cleanSpareFolders();
      LOGGER.log(result.isSuccess() ? Level.INFO : Level.WARNING, result.isSuccess()
          ? "Application upgraded; specs: " + result.getOutputFilePath() : "Application upgraded but its specs were not");
    }
    catch (Exception e) {
      // Every exception, including a missing property, is logged here without its stack trace and
      // not rethrown.
      LOGGER.log(Level.SEVERE, "The upgrade failed: " + e.getMessage());
    }
  }

  /**
   * The Void argument is ignored; each call only logs which part is being upgraded.
   */
  private static Consumer<Void> step(String what) {
    return v -> LOGGER.log(Level.INFO, "Upgrading " + what);
  }
}

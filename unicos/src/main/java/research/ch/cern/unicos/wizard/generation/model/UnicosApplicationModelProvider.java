package research.ch.cern.unicos.wizard.generation.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Optional;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager.CouldNotGetRegistryManagerException;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.upgrade.ResourcesUpgrade;
import research.ch.cern.unicos.utilities.upgrade.exception.ResourcesUpgradeException;
import research.ch.cern.unicos.wizard.AWizard;

/** Creates application folders from the model config and opens applications. */
public class UnicosApplicationModelProvider {

  /** Classpath location of the model config of new applications. */
  public static final String MODEL_CONFIG = "research/ch/cern/unicos/parametershandling/UnicosApplication.xml";
  /** Name of the config file in an application folder. */
  public static final String CONFIG_FILE_NAME = "UnicosApplication.xml";
  /** The model config a resources package brings for upgrades, within the application once the package is copied. */
  public static final String UPGRADE_MODEL_CONFIG = "Resources/Upgrade/" + CONFIG_FILE_NAME;

  /** The wizard whose model config is used while no wizard runs (set by a headless upgrade). */
  private static String defaultWizardId;

  /**
   * Static, so it is shared by every provider; null makes openModelConfig fall back to
   * MODEL_CONFIG while no wizard runs.
   */
  public static void setDefaultWizardId(String wizardId) {
    defaultWizardId = wizardId;
  }

  /**
   * Creates the folder (if needed) and a copy of the model config in it; with a registry, the application's
   * {@code Resources/} first (see {@link #installResources}).
   *
   * @return the config of the new application (not made the current one)
   */
  public XMLConfigMapper create(String applicationPath) throws UnicosApplicationModelException {
    File config = new File(applicationPath, CONFIG_FILE_NAME);
    // An existing config is never overwritten.
    if (config.exists()) {
      throw new UnicosApplicationModelException("There is already an application in " + applicationPath);
    }
    // An existing folder is accepted; mkdirs is tried only when the folder is missing.
    if (!config.getParentFile().isDirectory() && !config.getParentFile().mkdirs()) {
      throw new UnicosApplicationModelException("Cannot create the folder " + applicationPath);
    }
    // Resources are installed before the config is copied, so if this throws no config exists yet
    // and a retry is not refused as "already an application".
    installResources(applicationPath);
    copyModelConfig(config);
    // Loaded but not applied as current; only open applies a config.
    return getConfig(new FileSystemResource(config));
  }

  /**
   * The newest resources package installed for the current wizard (component artifactId: its id) in the registry
   * ({@code registryLocation}); none without a wizard or a registry.
   */
  public static Optional<UabResource> getInstalledResources() throws CouldNotGetRegistryManagerException {
    AWizard wizard = AWizard.getWizardManager();
    // Without the registryLocation property there is no registry to look in, so the application
    // gets no Resources.
    if (wizard == null || System.getProperty("registryLocation") == null) {
      return Optional.empty();
    }
    // Keeps only components whose artifactId is the wizard id; the greatest by UabResource's
    // ordering wins, or empty if none match.
    return UabRegistryManager.getInstance().getUabComponents().stream().filter(c -> wizard.getId().equals(c.getArtifactId()))
        .flatMap(c -> c.getUabResources().getUabResource().stream()).max(UabResource::compareTo);
  }

  /** Copies the {@link #getInstalledResources() package installed for the wizard}, if any, into the application. */
  private static void installResources(String applicationPath) throws UnicosApplicationModelException {
    try {
      Optional<UabResource> newest = getInstalledResources();
      if (newest.isPresent()) {
        new ResourcesUpgrade().upgradeNonStatic(applicationPath, newest.get(), new ArrayList<>());
      }
    }
    catch (CouldNotGetRegistryManagerException | ResourcesUpgradeException e) {
      throw new UnicosApplicationModelException("Cannot install the resources package in " + applicationPath + ": " + e.getMessage());
    }
  }

  /** Loads the config of the application folder as the current one. */
  public XMLConfigMapper open(String applicationPath) throws UnicosApplicationModelException {
    File config = new File(applicationPath, CONFIG_FILE_NAME);
    // isFile, so a folder named like the config does not count as an application.
    if (!config.isFile()) {
      throw new UnicosApplicationModelException("There is no application in " + applicationPath + " (no " + CONFIG_FILE_NAME + ")");
    }
    try {
      ITechnicalParameters parameters = CoreManager.getITechnicalParameters();
      // Makes this config the current one for CoreManager before its mapper is returned.
      parameters.applyConfig(new FileSystemResource(config));
      return parameters.getXMLConfigMapper();
    }
    catch (Exception e) {
      // Any load failure is wrapped, keeping only its message.
      throw new UnicosApplicationModelException("Cannot load " + config + ": " + e.getMessage());
    }
  }

  /**
   * The model config to upgrade an application with (after its resources are upgraded): the resources package's
   * {@value #UPGRADE_MODEL_CONFIG}, else a copy of the model config of new applications.
   */
  public XMLConfigMapper getUpgradeModelConfig(UabResource resources, String applicationPath) throws UnicosApplicationModelException {
    File model = new File(applicationPath, UPGRADE_MODEL_CONFIG);
    // Falls back to the model config for new applications when the resources package brings no
    // upgrade config.
    return getConfig(model.isFile() ? new FileSystemResource(model) : copyModelConfigResource());
  }

  /** Loads a config file (not made the current one). */
  protected XMLConfigMapper getConfig(Resource config) throws UnicosApplicationModelException {
    try {
      return new XMLConfigMapper(config);
    }
    catch (Exception e) {
      throw new UnicosApplicationModelException("Cannot load " + config.getDescription() + ": " + e.getMessage());
    }
  }

  /** A fresh copy of the model config in a temporary file. */
  protected Resource copyModelConfigResource() throws UnicosApplicationModelException {
    try {
      // Each call makes a new temporary file, deleted when the JVM exits.
      File copy = File.createTempFile("UnicosApplication", ".xml");
      copy.deleteOnExit();
      copyModelConfig(copy);
      return new FileSystemResource(copy);
    }
    catch (IOException e) {
      throw new UnicosApplicationModelException("Cannot copy the model config: " + e.getMessage());
    }
  }

  /**
   * The current (else the default) wizard's own model config, classpath {@code <wizard id>/UnicosApplication.xml},
   * else {@link #MODEL_CONFIG}.
   */
  private static InputStream openModelConfig() {
    ClassLoader loader = UnicosApplicationModelProvider.class.getClassLoader();
    AWizard wizard = AWizard.getWizardManager();
    String id = wizard == null ? defaultWizardId : wizard.getId();
    // The wizard's own config is looked up at "<id>/UnicosApplication.xml" on the classpath.
    InputStream own = id == null ? null : loader.getResourceAsStream(id + "/" + CONFIG_FILE_NAME);
    return own != null ? own : loader.getResourceAsStream(MODEL_CONFIG);
  }

  private void copyModelConfig(File target) throws UnicosApplicationModelException {
    try (InputStream in = openModelConfig()) {
      // Null only when neither the wizard's own config nor MODEL_CONFIG is on the classpath.
      if (in == null) {
        throw new UnicosApplicationModelException("The model config " + MODEL_CONFIG + " is missing");
      }
      // REPLACE_EXISTING is needed because createTempFile has already created the target file.
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e) {
      throw new UnicosApplicationModelException("Cannot copy the model config to " + target + ": " + e.getMessage());
    }
  }
}

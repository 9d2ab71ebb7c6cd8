/*
 * Upgrades the wizard's chosen application to the chosen resources version, as a task that returns
 * the spec upgrade result. call checks the inputs and looks up the installed resources for the
 * wizard's id, version and chosen version. It then makes the application's config the current one,
 * records the application's resources version and opens the dialog. The generic upgrader gets the
 * path, a lazy supplier of the model config and the resources, and its three stage callbacks set
 * the dialog text. The dialog is hidden again whether the upgrade returns or throws.
 */
package research.ch.cern.unicos.wizard.generation.upgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesMissingException;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.upgrade.ConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.ResourcesUpgrade;
import research.ch.cern.unicos.utilities.upgrade.SpecFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.application.GenericApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;

/**
 * The wizard's upgrade of the chosen application to the chosen resources version installed for the wizard, shown in
 * the upgrade dialog (run it off the event thread).
 */
public class UpgradeTask implements Callable<SpecUpgradeResult> {

  /**
   * Taken when the task is built, so the wizard manager must already be set; call later reads the
   * chosen path and version from it.
   */
  protected IGenerationModel model = (IGenerationModel) AWizard.getWizardManager().getWizardModel();
  private UnicosApplicationModelProvider modelProvider = new UnicosApplicationModelProvider();
  /**
   * The default ignores the version it is given and always makes a plain ConfigFileUpgrade.
   */
  private Function<String, IConfigFileUpgrade> configFileUpgrade = version -> new ConfigFileUpgrade();
  /** The application's resources version before the upgrade. */
  private String resourcesVersion;

  /** Sets the provider of the upgrade model config, and the config file upgrade made from the application's version. */
  public UpgradeTask using(UnicosApplicationModelProvider provider, Function<String, IConfigFileUpgrade> configUpgrade) {
    // Both fields are read only inside call, so this must run before call to take effect;
    // returning this lets it chain after construction.
    this.modelProvider = provider;
    this.configFileUpgrade = configUpgrade;
    return this;
  }

  @Override
  public SpecUpgradeResult call() throws Exception {
    checkInputParameters();
    String path = new File(model.getApplicationPath()).getAbsolutePath();
    AWizard wizard = AWizard.getWizardManager();
    UabResource resources = ResourcesManager.getInstance().getComponentResource(wizard.getId(), wizard.getVersionId(),
        model.getUpgradeResourcesVersion());
    if (resources == null) {
      throw new ResourcesMissingException("The resources " + model.getUpgradeResourcesVersion() + " are not installed");
    }
    // Makes the application's own config the current one before its resources version is read and
    // the upgrade starts.
    CoreManager.getITechnicalParameters().applyConfig(new FileSystemResource(new File(path, UnicosApplicationModelProvider.CONFIG_FILE_NAME)));
    // Read before prepareUpgrader, which passes this pre-upgrade version to configFileUpgrade to
    // choose the config file upgrade.
    resourcesVersion = ResourcesPackageConfig.getInstance(path).getResourcesVersion();
    model.setUpgradeDialogSteps(getUpgradeSteps());
    // Shown only after every check and lookup above has passed, so those failures never leave the
    // dialog open.
    model.setUpgradeDialogVisible(true);
    try {
      // The supplier defers the model config lookup until the upgrader asks for it, instead of
      // resolving it before the upgrade starts.
      return prepareUpgrader().upgradeApplication(path, () -> configTemplate(resources, path), resources, new ArrayList<>(),
          true, isAdditionalUpgradeNecessary());
    }
    finally {
      model.setUpgradeDialogVisible(false);
    }
  }

  private Optional<org.springframework.core.io.Resource> configTemplate(UabResource resources, String path) {
    try {
      return Optional.of(modelProvider.getUpgradeModelConfig(resources, path).getConfigResource());
    }
    catch (Exception e) {
      // Any failure to get or load the upgrade model config becomes an empty result instead of an
      // exception from the supplier.
      return Optional.empty();
    }
  }

  /** An application and a resources version are chosen. */
  protected void checkInputParameters() throws UpgradeApplicationException {
    // Requires the config file itself; a folder that exists but has no UnicosApplication.xml is
    // rejected.
    if (!new File(model.getApplicationPath(), UnicosApplicationModelProvider.CONFIG_FILE_NAME).isFile()) {
      throw new UpgradeApplicationException("There is no application in " + model.getApplicationPath());
    }
    // A null and an empty version are both rejected with the same message.
    if (model.getUpgradeResourcesVersion() == null || model.getUpgradeResourcesVersion().isEmpty()) {
      throw new UpgradeApplicationException("No resources version to upgrade to is chosen");
    }
  }

  /** The generic upgrader, each stage shown in the dialog. */
  protected IApplicationUpgrader prepareUpgrader() {
    // Each stage callback ignores its argument and only sets the dialog text, so there are three
    // stage messages.
    return new GenericApplicationUpgrader(configFileUpgrade.apply(resourcesVersion),
        CoreManager.getCoreBeansFactory().getBean(SpecFileUpgrade.class),
        new ResourcesUpgrade(), v -> model.setUpgradeDialogDescText("Upgrading the config file"),
        v -> model.setUpgradeDialogDescText("Upgrading the specs"), v -> model.setUpgradeDialogDescText("Upgrading the resources"));
  }

  /**
   * Three, one per stage callback in prepareUpgrader; an override that adds stages would need to
   * raise it.
   */
  protected int getUpgradeSteps() {
    return 3;
  }

  protected Supplier<Boolean> isAdditionalUpgradeNecessary() {
    // By default the upgrader is told no extra upgrade is needed; a supplier lets an override
    // decide at the moment the upgrader asks.
    return () -> false;
  }
}

package research.ch.cern.unicos.plugins.cpcwizard;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import research.ch.cern.unicos.cpc.model.CpcApplicationType;
import research.ch.cern.unicos.plugins.cpcwizard.model.UnicosApplicationCpcModelProvider;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.CpcConfigFileUpgrade;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.CpcUpgradeTask;
import research.ch.cern.unicos.plugins.cpcwizard.utilities.ResourcesPackageMergerInitializer;
import research.ch.cern.unicos.utilities.UabRegistryManager.CouldNotGetRegistryManagerException;
import research.ch.cern.unicos.wizard.WizardException;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.generation.GenerationController;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelException;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;
import research.ch.cern.unicos.wizard.generation.upgrade.UpgradeTask;

/**
 * The controller of the CPC wizard: a new application gets the PLC declaration of its type from the resources
 * package ({@value #RESOURCES_PACKAGE}, default the application folder; the application folder, whose {@code Resources/}
 * is the package, when a package is installed for the wizard in the registry) and a copy of its {@code Resources/};
 * the PLC type of an opened (or upgraded) application is that of its first declaration; an upgrade merges the PLC
 * parameter files of the package (mergers registered at start-up); buttons 5 and 6 navigate too.
 */
public class CpcWizardController extends GenerationController {

  /** System property: the folder holding the resources package's {@code Resources/}. */
  public static final String RESOURCES_PACKAGE = "resourcesPackage";

  /** PLC declaration class to application type. */
  private static final Map<String, CpcApplicationType> TYPES = Map.of("SchneiderPLC", CpcApplicationType.SCHNEIDER,
      "SiemensPLC", CpcApplicationType.SIEMENS, "TiaPLC", CpcApplicationType.TIA_PORTAL);

  /**
   * Getting the action map fills it with the generator actions. The resources package mergers are
   * registered once here, before any upgrade runs.
   */
  public CpcWizardController() throws Exception {
    super();
    this.createApplicationMessage = "Creating a new CPC application";
    CpcActionMap.getInstance();
    new ResourcesPackageMergerInitializer().initialize();
  }

  @Override
  protected ICpcModel getModel() {
    return (ICpcModel) wizard.getModel();
  }

  /**
   * With resources installed in the registry, this is the application folder. Otherwise it is the
   * folder named by the system property, falling back to the application folder.
   */
  private File resourcesPackage() {
    String app = getModel().getApplicationPath();
    boolean installed;
    try {
      installed = UnicosApplicationModelProvider.getInstalledResources().isPresent();
    }
    catch (CouldNotGetRegistryManagerException e) {
      // A registry failure counts as installed, so the application folder is used.
      installed = true; // the create reports it
    }
    return new File(installed ? app : System.getProperty(RESOURCES_PACKAGE, app), "Resources");
  }

  /** The provider with the PLC parameters file and declaration name of the chosen type (none without a type). */
  @Override
  protected UnicosApplicationModelProvider getModelProvider() {
    UnicosApplicationCpcModelProvider provider = new UnicosApplicationCpcModelProvider();
    CpcApplicationType type = getModel().getApplicationType();
    // For example, SIEMENS gives PlcParams/Siemens.xml with declaration "Siemens", and TIA_PORTAL
    // gives PlcParams/TIA.xml with "Tia". With no type, only the folder is set and the name is
    // null.
    String file = type == CpcApplicationType.SCHNEIDER ? "Schneider" : type == CpcApplicationType.SIEMENS ? "Siemens"
        : type == CpcApplicationType.TIA_PORTAL ? "TIA" : null;
    String folder = new File(resourcesPackage(), "PlcParams").getPath() + File.separator;
    provider.setPlcParameters(file == null ? folder : folder + file + ".xml", "TIA".equals(file) ? "Tia" : file);
    return provider;
  }

  @Override
  protected void openApplication() throws WizardException {
    // The mode is read before the open. Resources is copied only when creating and only if it is
    // absent, so an existing folder is never overwritten.
    boolean create = CREATE_APPLICATION.equals(getModel().getWizardMode());
    super.openApplication();
    File resources = new File(getModel().getApplicationPath(), "Resources");
    if (create && !resources.exists()) {
      try {
        FileUtils.copyDirectory(resourcesPackage(), resources);
      }
      catch (IOException e) {
        throw new WizardException("Cannot copy the resources package to " + resources + ": " + e.getMessage(), e);
      }
    }
    // Runs after the copy, on every open and create.
    setApplicationType();
  }

  /** The PLC type of the current application. */
  private void setApplicationType() throws WizardException {
    List<Object> plcs = Component.getConfigMapper().getPLCDeclarations();
    if (plcs.isEmpty()) {
      throw new WizardException("The application has no PLC declaration.");
    }
    // Only the first declaration counts. A declaration class missing from TYPES sets a null type.
    getModel().setApplicationType(TYPES.get(plcs.get(0).getClass().getSimpleName()));
  }

  /** The CPC upgrade (CPC config file upgrade and model config) of the chosen application, whose PLC type it reads. */
  @Override
  protected UpgradeTask createUpgradeTask() throws WizardException {
    try {
      // The application is opened before its PLC type is read.
      new UnicosApplicationModelProvider().open(getModel().getApplicationPath());
    }
    catch (UnicosApplicationModelException e) {
      throw new WizardException(e.getMessage(), e);
    }
    setApplicationType();
    return new CpcUpgradeTask().using(new UnicosApplicationCpcModelProvider(), CpcConfigFileUpgrade::new);
  }

  @Override
  protected void navigationButtonPressed(int n) {
    IPanelDescriptor current = getModel().getCurrentPanelDescriptor();
    // Buttons below 5, and screens that are not CPC descriptors, use the generic navigation.
    if (n < 5 || !(current instanceof ICpcPanelDescriptor)) {
      super.navigationButtonPressed(n);
      return;
    }
    ICpcPanelDescriptor d = (ICpcPanelDescriptor) current;
    // Any n other than 5 uses button 6's target. A null target leaves the current screen shown.
    Object target = n == 5 ? d.getNavigationButton5PanelIdentifier() : d.getNavigationButton6PanelIdentifier();
    if (target != null) {
      wizard.setCurrentPanel(target);
    }
  }
}

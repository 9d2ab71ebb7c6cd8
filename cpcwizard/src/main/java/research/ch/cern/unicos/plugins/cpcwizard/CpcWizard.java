/*
 * Builds the CPC wizard plug-in: the constructor creates the model from the inherited plug-in set,
 * the controller, and a 950 by 730 window over both, then titles the window with the version.
 * getPluginManager hands out a single shared instance, the getters return the parts the
 * constructor built, and the introduction panel is the first screen.
 */
package research.ch.cern.unicos.plugins.cpcwizard;

import java.util.logging.Level;

import research.ch.cern.unicos.plugins.cpcwizard.utilities.CpcRenderer;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.wizard.IWizard;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.generation.AGenerationWizard;
import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.IGenerationController;
import research.ch.cern.unicos.wizard.utilities.Renderer;

/** The CPC wizard plug-in: opens or creates a PLC application and runs its generators. */
public class CpcWizard extends AGenerationWizard implements IWizard {

  private final String pluginId = "cpc-wizard";
  private GenerationGUI wizardGUI;
  private ICpcModel model;
  private IGenerationController controller;

  public CpcWizard() {
    // If any step throws, the error is logged as severe and its trace printed; fields assigned
    // before the failure keep their values, and later ones stay null.
    try {
      model = new CpcModel(super.getPluginsSet());
      controller = new CpcWizardController();
      wizardGUI = new CpcGui(model, controller, 950, 730);
      model.setWindowTitle("CPC Wizard v" + getVersionId());
    }
    catch (Exception e) {
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Exception initializing the " + getId() + " plug-in: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
      e.printStackTrace();
    }
  }

  /** The wizard singleton. */
  public static IPlugin getPluginManager() {
    // The first call builds the wizard into the inherited static field; later calls return it.
    if (wizardInstance == null) {
      wizardInstance = new CpcWizard();
    }
    return wizardInstance;
  }

  @Override
  public String getId() {
    return pluginId;
  }

  @Override
  public IWizardGUI getWizardGUI() {
    return wizardGUI;
  }

  @Override
  public ICpcModel getWizardModel() {
    return model;
  }

  @Override
  protected IGenerationController getWizardController() {
    return controller;
  }

  @Override
  public Object getInitialPanelIdentifier() {
    return "INTRODUCTION_PANEL";
  }

  /** Renders the S7 program picker too. */
  @Override
  protected Renderer createRenderer() {
    return new CpcRenderer(getId(), getVersionId());
  }
}

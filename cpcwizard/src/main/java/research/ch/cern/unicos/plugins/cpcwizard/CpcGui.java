package research.ch.cern.unicos.plugins.cpcwizard;

import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.IGenerationController;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/** The window of the CPC wizard: the generation window with navigation buttons 5 and 6. */
public class CpcGui extends GenerationGUI {

  public CpcGui(IGenerationModel theModel, IGenerationController theController, int width, int height) {
    super(theModel, theController, width, height);
    // These two calls add navigation buttons 5 and 6, which ICpcModel and the controller drive.
    addNavigationButton();
    addNavigationButton();
    setWizardIcon(loadIcon("/research/ch/cern/unicos/gui/icons/uabIcon.jpg"));
  }
}

package research.ch.cern.unicos.wizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/** A screen of a generation wizard, with four navigation buttons and, on a generator screen, a plug-in to run. */
public class GenerationPanelDescriptor extends WizardPanelDescriptor {

  /** Next panel identifier meaning: run the screen's plug-in. */
  public static final String GENERATE = "GENERATE";

  public GenerationPanelDescriptor(Object identifier, WizardPanel panel) {
    super(identifier, panel);
  }

  @Override
  public GenerationGUI getWizard() {
    // The cast holds only while the shared wizard is a GenerationGUI; otherwise a
    // ClassCastException.
    return (GenerationGUI) super.getWizard();
  }

  public IGenerationModel getModel() {
    return getWizard().getModel();
  }

  /** The id of the plug-in GENERATE runs, or null. */
  public String getPluginId() {
    // Under GENERATE, an id missing from the model's plug-in set makes Next fail.
    return null;
  }

  public Object getNavigationButton1PanelIdentifier() {
    // Null makes navigation button 1 do nothing; the same holds for the other three.
    return null;
  }

  public Object getNavigationButton2PanelIdentifier() {
    return null;
  }

  public Object getNavigationButton3PanelIdentifier() {
    return null;
  }

  public Object getNavigationButton4PanelIdentifier() {
    return null;
  }
}

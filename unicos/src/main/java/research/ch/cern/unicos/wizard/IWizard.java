package research.ch.cern.unicos.wizard;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/** A wizard plug-in made of a GUI, a model and panels. */
public interface IWizard extends IPlugin {

  /**
   * The same GUI and model accessors as AWizard declares.
   */
  IWizardGUI getWizardGUI();

  IWizardModel getWizardModel();

  /** The identifier of the first panel shown. */
  Object getInitialPanelIdentifier();
}

package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;

public class SchneiderLogicGeneratorDescriptor extends CpcGeneratorPanelDescriptor {

  /**
   * The name of the panel
   */
  public static final String IDENTIFIER = "SCHNEIDER_LOGIC_GENERATOR_PANEL";

  /**
   * Constructor of the class.
   *
   * @param thePanel
   *          The panel.
   */
  public SchneiderLogicGeneratorDescriptor(WizardPanel thePanel) {
    super(IDENTIFIER, thePanel);
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  @Override
  public String getPluginId() {
    // The name of the renderer plug-in
    return "UnityLogicGenerator";
  }

  @Override
  public void aboutToDisplayPanel() {
    // Validates before the base method reads isDataValid, so the Next button reflects fresh data.
    getPanelComponent().validateData();
    super.aboutToDisplayPanel();
    // Button 2 leads to this same panel, so it is disabled after the base method has enabled it.
    getModel().setNavigationButton2Enabled(false);
  }

}

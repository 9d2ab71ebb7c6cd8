package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;

public class SchneiderCodeGeneratorDescriptor extends CpcGeneratorPanelDescriptor {

  /**
   * The name of the panel
   */
  public static final String IDENTIFIER = "SCHNEIDER_CODE_GENERATOR_PANEL";

  /**
   * Constructor of the class.
   *
   * @param thePanel
   *          The panel.
   */
  public SchneiderCodeGeneratorDescriptor(WizardPanel thePanel) {
    super(IDENTIFIER, thePanel);
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  @Override
  public String getPluginId() {
    // The name of the renderer plug-in
    return "UnityCodeGenerator";
  }

  @Override
  public void aboutToDisplayPanel() {
    // Validates before the base method reads isDataValid, so the Next button reflects fresh data.
    getPanelComponent().validateData();
    super.aboutToDisplayPanel();
    // Button 1 leads to this same panel, so it is disabled after the base method has enabled it.
    getModel().setNavigationButton1Enabled(false);
  }

}

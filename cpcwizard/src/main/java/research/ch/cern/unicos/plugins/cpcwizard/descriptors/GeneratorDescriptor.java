/*
 * Backs a generator screen whose identifier, plug-in id and own navigation button are injected
 * through setters. On display it revalidates the panel and lets the parent descriptor prepare the
 * screen. It then disables the navigation button that leads to this same screen.
 */
package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * A generator screen set up in the panels file: its identifier, the id of the plug-in GENERATE runs and the
 * navigation button (1-6) that leads to it, disabled here.
 */
public class GeneratorDescriptor extends CpcGeneratorPanelDescriptor {

  private Object identifier;
  private String pluginId;
  private int ownButton;

  public GeneratorDescriptor(WizardPanel thePanel) {
    super(null, thePanel);
    // Registers this descriptor for the panel's "dataValid" changes; the class defines no
    // propertyChange, so the handling is inherited.
    thePanel.addPropertyChangeListener("dataValid", this);
  }

  @Override
  public Object getPanelDescriptorIdentifier() {
    return identifier;
  }

  @Override
  public String getPluginId() {
    return pluginId;
  }

  @Override
  public void aboutToDisplayPanel() {
    getPanelComponent().validateData();
    super.aboutToDisplayPanel();
    // Because this comes after the parent call, nothing that call sets can re-enable the button.
    // An ownButton outside 1 to 6, including 0 when the setter was never called, disables nothing.
    switch (ownButton) {
      case 1: getModel().setNavigationButton1Enabled(false); break;
      case 2: getModel().setNavigationButton2Enabled(false); break;
      case 3: getModel().setNavigationButton3Enabled(false); break;
      case 4: getModel().setNavigationButton4Enabled(false); break;
      case 5: getModel().setNavigationButton5Enabled(false); break;
      case 6: getModel().setNavigationButton6Enabled(false); break;
      default: break;
    }
  }

  public void setIdentifier(Object identifier) {
    this.identifier = identifier;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }

  public void setOwnButton(int ownButton) {
    this.ownButton = ownButton;
  }
}

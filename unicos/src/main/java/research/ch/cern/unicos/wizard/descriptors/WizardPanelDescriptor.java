package research.ch.cern.unicos.wizard.descriptors;

import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** A wizard screen with no navigation of its own; subclasses say where Next and Back lead. */
public class WizardPanelDescriptor implements IPanelDescriptor {

  /**
   * Static: one wizard shared by every screen; null until setWizard, which must come before
   * screens use getWizard.
   */
  private static IWizardGUI wizard;

  private final Object identifier;
  private final WizardPanel panel;

  public WizardPanelDescriptor(Object identifier, WizardPanel panel) {
    this.identifier = identifier;
    this.panel = panel;
  }

  /** Sets the wizard window that all screens belong to. */
  public static void setWizard(IWizardGUI theWizard) {
    wizard = theWizard;
  }

  public IWizardGUI getWizard() {
    return wizard;
  }

  @Override
  public Object getPanelDescriptorIdentifier() {
    return identifier;
  }

  @Override
  public WizardPanel getPanelComponent() {
    return panel;
  }

  @Override
  public Object getNextPanelIdentifier() {
    // Null keeps Next disabled when the screen is shown and makes a press do nothing.
    return null;
  }

  @Override
  public Object getBackPanelIdentifier() {
    return null;
  }

  @Override
  public void aboutToDisplayPanel() {
  }

  @Override
  public void aboutToHidePanel() {
  }
}

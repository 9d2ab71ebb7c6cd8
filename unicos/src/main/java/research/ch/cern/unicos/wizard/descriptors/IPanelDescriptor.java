package research.ch.cern.unicos.wizard.descriptors;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/** A wizard screen: its panel and where Next and Back lead. */
public interface IPanelDescriptor {

  /**
   * Registration key; its toString also names the screen's card, so identifiers must differ as
   * strings.
   */
  Object getPanelDescriptorIdentifier();

  WizardPanel getPanelComponent();

  /** The screen Next leads to, or null while there is none. */
  Object getNextPanelIdentifier();

  /** The screen Back leads to, or null on the first one. */
  Object getBackPanelIdentifier();

  /** Called just before the screen is shown. */
  void aboutToDisplayPanel();

  /** Called just before the wizard leaves the screen. */
  void aboutToHidePanel();
}

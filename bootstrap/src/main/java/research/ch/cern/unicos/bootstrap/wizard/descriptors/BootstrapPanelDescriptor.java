/*
 * Adds a header text, a header icon and a Next button text to the shared descriptor; the bootstrap
 * window reads all three on each screen switch. The bootstrap model is reached through the window
 * this descriptor is attached to.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import javax.swing.Icon;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/** A bootstrap screen: a header text and icon, and the text of its Next button. */
public class BootstrapPanelDescriptor extends WizardPanelDescriptor {

  private String headerDesc;
  private Icon panelIcon;

  public BootstrapPanelDescriptor(Object identifier, WizardPanel panel, String headerDesc) {
    super(identifier, panel);
    this.headerDesc = headerDesc;
  }

  @Override
  public BootstrapWizardGUI getWizard() {
    // The cast requires the descriptor to be attached to a BootstrapWizardGUI; any other wizard
    // fails with ClassCastException.
    return (BootstrapWizardGUI) super.getWizard();
  }

  protected BootstrapWizardModel getModel() {
    return getWizard().getModel();
  }

  public String getHeaderDesc() {
    return headerDesc;
  }

  public void setHeaderDesc(String headerDesc) {
    this.headerDesc = headerDesc;
  }

  public Icon getPanelIcon() {
    return panelIcon;
  }

  public void setPanelIcon(Icon panelIcon) {
    this.panelIcon = panelIcon;
  }

  /** The text of the Next button on this screen. */
  public String getNextButtonText() {
    // Matches the button's initial text. Because the window sets this text on every switch, a
    // screen that does not override it shows the default again after one that does.
    return "Next >";
  }
}

/*
 * Drives a screen where the user picks a generator. Each action the panel fires stores its action
 * command as the next screen's identifier and enables Next. Back goes to the injected back screen.
 * On display all six navigation buttons are hidden, and Next stays disabled until a choice exists.
 */
package research.ch.cern.unicos.plugins.cpcwizard.descriptors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import research.ch.cern.unicos.plugins.cpcwizard.ICpcModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;

/** A generator choice: Next leads to the screen named by the chosen control's action command. */
public class GeneratorSelectionDescriptor extends GenerationPanelDescriptor implements ActionListener {

  private Object identifier;
  private Object backPanel;
  /**
   * Null until the first action event arrives, so Next starts disabled; afterwards it holds the
   * last command received, and a later click replaces an earlier one.
   */
  private String nextPanel;

  public GeneratorSelectionDescriptor(WizardPanel thePanel) {
    super(null, thePanel);
    thePanel.addActionListener(this);
  }

  @Override
  public Object getPanelDescriptorIdentifier() {
    return identifier;
  }

  @Override
  public Object getNextPanelIdentifier() {
    return nextPanel;
  }

  @Override
  public Object getBackPanelIdentifier() {
    return backPanel;
  }

  @Override
  public void aboutToDisplayPanel() {
    // Hides all six navigation buttons; five and six are reached only through the ICpcModel cast.
    getModel().setNavigationButton1Visible(false);
    getModel().setNavigationButton2Visible(false);
    getModel().setNavigationButton3Visible(false);
    getModel().setNavigationButton4Visible(false);
    ((ICpcModel) getModel()).setNavigationButton5Visible(false);
    ((ICpcModel) getModel()).setNavigationButton6Visible(false);
    getWizard().setBackButtonEnabled(true);
    // The choice is kept across leaving and returning, so a revisit re-enables Next for the
    // earlier pick.
    getWizard().setNextFinishButtonEnabled(nextPanel != null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The command is taken as the identifier unchanged, with no check that a screen of that name
    // exists.
    nextPanel = e.getActionCommand();
    getWizard().setNextFinishButtonEnabled(true);
  }

  public void setIdentifier(Object identifier) {
    this.identifier = identifier;
  }

  public void setBackPanel(Object backPanel) {
    this.backPanel = backPanel;
  }
}

/*
 * Shows the welcome text in one HTML label. show() rebuilds the label from the wizard model on
 * each call, including the repository manager location and either the number of components it
 * offers or a note that it cannot be reached.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The welcome text and the repository manager's state. */
@Component("introductionPanel")
public class IntroductionPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;

  private final JLabel text = new JLabel();

  public IntroductionPanel() {
    setLayout(new BorderLayout());
    // Without this, the label would centre its text vertically in the CENTER region.
    text.setVerticalAlignment(JLabel.TOP);
    add(text, BorderLayout.CENTER);
  }

  public void show(BootstrapWizardModel model) {
    // The component count is read only when the repository is available. For example, three
    // offered components show "(3 components offered)", and an unreachable manager shows "(not
    // reachable)".
    text.setText("<html><p>Welcome to the bootstrap. It installs the components of the tool chain from the repository"
        + " manager into this computer and launches them.</p><br><p>No component is installed yet: press Next to choose"
        + " the components to install.</p><br><p>Repository manager: " + model.getRepositoryManagerLocation() + " ("
        + (model.isRepositoryAvailable() ? model.getUabComponents().size() + " components offered" : "not reachable")
        + ")</p></html>");
  }
}

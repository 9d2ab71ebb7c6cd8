/*
 * Hands the components ticked on the installation screen to the wizard controller for
 * installation. When none are ticked, it shows a notice and stays on the screen.
 */
package research.ch.cern.unicos.bootstrap.handlers;

import java.util.List;

import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.interfaces.IComponent;

/** Next installs the ticked components. */
@Component("installationPanelHandler")
@Scope("prototype")
public class InstallationPanelHandler extends DefaultPanelHandler {

  public InstallationPanelHandler(BootstrapWizardGUI wizard) {
    super(wizard);
  }

  @Override
  public void nextButtonPressed() {
    List<IComponent> selected = ((InstallationPanel) current().getPanelComponent()).getSelectedComponents();
    // An empty selection stops here, so installComponents is never called with an empty list.
    if (selected.isEmpty()) {
      JOptionPane.showMessageDialog(wizard.getFrame(), "Tick the components to install.", "Nothing to install",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    wizard.getWizardController().installComponents(selected);
  }
}

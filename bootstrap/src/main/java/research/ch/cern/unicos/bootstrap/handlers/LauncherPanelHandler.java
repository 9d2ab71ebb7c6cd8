/*
 * Moves from the component list to the chosen component's launch screen. The selected component's
 * key picks a descriptor from the launcher panel map. The descriptor is registered under the
 * single ComponentLauncherPanelDescriptor identifier and then shown, and
 * ComponentLauncherPanelHandler reads it back through current().
 */
package research.ch.cern.unicos.bootstrap.handlers;

import javax.inject.Inject;
import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.LauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.interfaces.IComponent;

/** Next shows the launcher panel of the chosen component. */
@Component("launcherPanelHandler")
@Scope("prototype")
public class LauncherPanelHandler extends DefaultPanelHandler {

  @Inject
  private LauncherPanelMap launcherPanelMap;

  public LauncherPanelHandler(BootstrapWizardGUI wizard) {
    super(wizard);
  }

  @Override
  public void nextButtonPressed() {
    IComponent c = ((LauncherPanel) current().getPanelComponent()).getSelectedComponent();
    // With no selection, a notice is shown and the wizard stays on the list.
    if (c == null) {
      JOptionPane.showMessageDialog(wizard.getFrame(), "Choose a component to launch.", "No component",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    ComponentLauncherPanelDescriptor d = (ComponentLauncherPanelDescriptor) launcherPanelMap
        .getLauncherPanelDescriptor(LauncherPanelDescriptor.key(c));
    // Every chosen component is registered under the same fixed identifier, so the switch on the
    // next line targets the descriptor just registered for this component.
    wizard.registerWizardPanel(ComponentLauncherPanelDescriptor.IDENTIFIER, d);
    wizard.setCurrentPanel(ComponentLauncherPanelDescriptor.IDENTIFIER);
  }
}

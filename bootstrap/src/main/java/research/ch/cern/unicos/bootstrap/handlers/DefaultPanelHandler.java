/*
 * Gives a wizard screen plain navigation: Next and Back move to the identifiers the current
 * descriptor names. Subclasses override one button and reuse the shared wizard reference and
 * current().
 */
package research.ch.cern.unicos.bootstrap.handlers;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/** Next and Back go where the current screen says. */
@Component("defaultPanelHandler")
@Scope("prototype")
public class DefaultPanelHandler implements IPanelHandler {

  protected final BootstrapWizardGUI wizard;

  public DefaultPanelHandler(BootstrapWizardGUI wizard) {
    this.wizard = wizard;
  }

  protected IPanelDescriptor current() {
    return wizard.getModel().getCurrentPanelDescriptor();
  }

  @Override
  public void nextButtonPressed() {
    // A null identifier means there is no screen in that direction, so the press does nothing.
    if (current().getNextPanelIdentifier() != null) {
      wizard.setCurrentPanel(current().getNextPanelIdentifier());
    }
  }

  @Override
  public void backButtonPressed() {
    if (current().getBackPanelIdentifier() != null) {
      wizard.setCurrentPanel(current().getBackPanelIdentifier());
    }
  }
}

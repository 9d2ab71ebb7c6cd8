package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The progress of an installation or update; the buttons wait until it ends. */
@Component("progressPanelDescriptor")
@Scope("prototype")
public class ProgressPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "PROGRESS_PANEL";

  public ProgressPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, "Installing");
  }

  /** Back to the catalogue once the work has ended (the buttons are off while it runs). */
  @Override
  public Object getBackPanelIdentifier() {
    return InstallationPanelDescriptor.IDENTIFIER;
  }

  @Override
  public void aboutToDisplayPanel() {
    // Paired with aboutToHidePanel: the wizard buttons stay off for exactly as long as this panel
    // is shown.
    getWizard().setButtonsEnabled(false);
  }

  @Override
  public void aboutToHidePanel() {
    getWizard().setButtonsEnabled(true);
  }
}

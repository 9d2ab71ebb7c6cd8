/*
 * Describes the screen shown when the repository manager cannot be reached. Back goes to the
 * introduction in INSTALLER mode and to the launcher list otherwise, and Next reads Retry.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.ConnectionErrorPanel;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The repository manager cannot be reached; Next retries. */
@Component("connectionErrorPanelDescriptor")
@Scope("prototype")
public class ConnectionErrorPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "CONNECTION_ERROR_PANEL";

  public ConnectionErrorPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, "Connection error");
  }

  @Override
  public Object getBackPanelIdentifier() {
    return getModel().getBootstrapMode() == BootstrapWizardMode.INSTALLER ? IntroductionPanelDescriptor.IDENTIFIER
        : LauncherPanelDescriptor.IDENTIFIER;
  }

  @Override
  public String getNextButtonText() {
    return "Retry";
  }

  /**
   * The message is rebuilt each time the screen is shown, from the location the model holds at
   * that moment.
   */
  @Override
  public void aboutToDisplayPanel() {
    ((ConnectionErrorPanel) getPanelComponent()).show(getModel().getRepositoryManagerLocation());
  }
}

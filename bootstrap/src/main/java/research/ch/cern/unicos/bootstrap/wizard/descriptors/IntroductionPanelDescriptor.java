package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.panels.IntroductionPanel;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The welcome screen; Next goes to the installation, or to the connection error when the manager is not reachable. */
@Component("introductionPanelDescriptor")
@Scope("prototype")
public class IntroductionPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "INTRODUCTION_PANEL";

  public IntroductionPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, "Welcome");
  }

  @Override
  public Object getNextPanelIdentifier() {
    return getModel().isRepositoryAvailable() ? InstallationPanelDescriptor.IDENTIFIER : ConnectionErrorPanelDescriptor.IDENTIFIER;
  }

  @Override
  public void aboutToDisplayPanel() {
    ((IntroductionPanel) getPanelComponent()).show(getModel());
  }
}

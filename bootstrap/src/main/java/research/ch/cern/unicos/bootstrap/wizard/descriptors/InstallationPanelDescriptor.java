/*
 * Describes the catalogue screen. Next leads to the progress screen and reads Install. Back goes
 * to the introduction in INSTALLER mode and to the launcher list otherwise.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel.BootstrapWizardMode;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The component catalogue; Next installs the chosen components. */
@Component("installationPanelDescriptor")
@Scope("prototype")
public class InstallationPanelDescriptor extends BootstrapPanelDescriptor {

  public static final String IDENTIFIER = "INSTALLATION_PANEL";

  public InstallationPanelDescriptor(WizardPanel panel) {
    super(IDENTIFIER, panel, "Install or update components");
  }

  @Override
  public Object getNextPanelIdentifier() {
    return ProgressPanelDescriptor.IDENTIFIER;
  }

  @Override
  public Object getBackPanelIdentifier() {
    return getModel().getBootstrapMode() == BootstrapWizardMode.INSTALLER ? IntroductionPanelDescriptor.IDENTIFIER
        : LauncherPanelDescriptor.IDENTIFIER;
  }

  @Override
  public String getNextButtonText() {
    return "Install";
  }

  /**
   * The panel is given both the catalogue and the deprecated list again on every display, so it
   * shows what the model holds at that moment, for example after a catalogue rebuild.
   */
  @Override
  public void aboutToDisplayPanel() {
    ((InstallationPanel) getPanelComponent()).show(getModel().getUabComponents(), getModel().getUabComponentsDeprecated());
  }
}

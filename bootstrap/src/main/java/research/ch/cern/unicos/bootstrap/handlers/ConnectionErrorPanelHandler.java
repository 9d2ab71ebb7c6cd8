/*
 * Retries the connection from the connection-error screen. The controller's init reloads, and a
 * loader failure is only logged. The model's repository-available flag alone then decides whether
 * the wizard moves on to installation or shows the error screen again.
 */
package research.ch.cern.unicos.bootstrap.handlers;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.repository.RepositoryLoaderException;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ConnectionErrorPanelDescriptor;

/** Next (Retry) loads the repositories and the catalogue again. */
@Component("connectionErrorPanelHandler")
@Scope("prototype")
public class ConnectionErrorPanelHandler extends DefaultPanelHandler {

  private static final Logger LOGGER = Logger.getLogger(ConnectionErrorPanelHandler.class.getName());

  public ConnectionErrorPanelHandler(BootstrapWizardGUI wizard) {
    super(wizard);
  }

  @Override
  public void nextButtonPressed() {
    try {
      wizard.getWizardController().init();
    }
    catch (RepositoryLoaderException e) {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
    // This is checked whether or not init threw, so the flag, not the exception, picks the next
    // screen.
    if (wizard.getModel().isRepositoryAvailable()) {
      wizard.getWizardController().showInstallation();
    }
    else {
      wizard.setCurrentPanel(ConnectionErrorPanelDescriptor.IDENTIFIER);
    }
  }
}

/*
 * Turns the Launch button of a component's launch screen into a child process. nextButtonPressed
 * hands the current descriptor to launch. launch picks, among the installed components with the
 * same group and artifact in the wizard model, the version that ArtifactOrdering.getLastVersion
 * returns. It then builds the option string from the panel's values, asks the launcher file name
 * provider for the script path, and starts the script with this process's standard streams. Any
 * IOException, including a component with no installed version, ends in a log entry and an error
 * dialog, and the wizard stays on the same screen.
 */
package research.ch.cern.unicos.bootstrap.handlers;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.components.LauncherFileNameProvider;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.utilities.OSUtils;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.interfaces.IInstallable;

/**
 * Next (Launch) runs the launcher file of the newest installed version of the component, with the panel's
 * {@code -Dkey} fields as {@code -Dkey=value} options in the environment variable UAB_PARAMS.
 */
@Component("componentLauncherPanelHandler")
@Scope("prototype")
public class ComponentLauncherPanelHandler extends DefaultPanelHandler {

  private static final Logger LOGGER = Logger.getLogger(ComponentLauncherPanelHandler.class.getName());

  @Inject
  private LauncherFileNameProvider launcherFileNameProvider;

  public ComponentLauncherPanelHandler(BootstrapWizardGUI wizard) {
    super(wizard);
  }

  @Override
  public void nextButtonPressed() {
    // The cast relies on the wizard showing a ComponentLauncherPanelDescriptor while this handler
    // is active; LauncherPanelHandler registers one under that identifier before switching to it.
    ComponentLauncherPanelDescriptor d = (ComponentLauncherPanelDescriptor) current();
    try {
      launch(d);
    }
    catch (IOException e) {
      LOGGER.log(Level.SEVERE, e.getMessage(), e);
      JOptionPane.showMessageDialog(wizard.getFrame(), "Cannot launch " + d.getArtifactId() + ": " + e.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Starts the component's launcher; the component runs in its own process. */
  public Process launch(ComponentLauncherPanelDescriptor d) throws IOException {
    List<IInstallable> versions = wizard.getModel().getUabComponents().stream()
        .filter(c -> c.isInstalled() && c.getGroupId().equals(d.getGroupId()) && c.getArtifactId().equals(d.getArtifactId()))
        .collect(Collectors.toList());
    // When no installed entry matches both coordinates, the list is empty and becomes the "not
    // installed" IOException that nextButtonPressed reports.
    String version = ArtifactOrdering.getLastVersion(versions).orElseThrow(() -> new IOException("not installed")).getVersion();
    // Only keys starting with -D that have non-empty values are kept, and they are joined by
    // single spaces in the map's iteration order; for example {-Dmode=fast, -Dlog=(empty),
    // title=X} gives "-Dmode=fast".
    String params = d.getPanelComponent().getComponentValues().entrySet().stream()
        .filter(e -> e.getKey().startsWith("-D") && !e.getValue().isEmpty()).map(e -> e.getKey() + "=" + e.getValue())
        .collect(Collectors.joining(" "));
    String launcher = launcherFileNameProvider.get(d.getArtifactId(), version);
    // On Windows the launcher goes through cmd /c so that a batch file can be started; elsewhere
    // the file is executed directly.
    ProcessBuilder pb = OSUtils.isWindows() ? new ProcessBuilder("cmd", "/c", launcher) : new ProcessBuilder(launcher);
    pb.environment().put("UAB_PARAMS", params);
    LOGGER.info("Launching " + launcher + " with UAB_PARAMS=" + params);
    // inheritIO sends the child's output to this process's console; the returned Process is not
    // waited for here.
    return pb.inheritIO().start();
  }
}

/*
 * Connects the wizard window to the repository, catalogue and installer services. Button events go
 * to the handler registered for the current screen. The three long tasks (installing components,
 * updating the bootstrap and updating resources) each go through runInBackground. That method
 * first shows the progress screen, whose descriptor disables the buttons, then runs the task on a
 * new thread and returns to the event thread to switch screens or report errors. setWizard must be
 * called before any screen change; BootstrapWizardGUI does this in its constructor.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.aether.AbstractRepositoryListener;
import org.eclipse.aether.RepositoryEvent;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.components.LauncherFileWriter;
import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.handlers.IPanelHandler;
import research.ch.cern.unicos.bootstrap.installer.InstallationException;
import research.ch.cern.unicos.bootstrap.installer.Installer;
import research.ch.cern.unicos.bootstrap.repository.RepositoryLoader;
import research.ch.cern.unicos.bootstrap.repository.RepositoryLoaderException;
import research.ch.cern.unicos.bootstrap.repository.RepositoryQuery;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.utilities.BootstrapPostInstaller;
import research.ch.cern.unicos.bootstrap.utilities.OSUtils;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ConnectionErrorPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.InstallationPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.LauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ProgressPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.panels.ProgressPanel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * Drives the bootstrap: loads the repositories and the catalogue, hands the buttons to the handler of the current
 * screen, and runs installations and updates on a worker thread while the progress screen shows them.
 */
@Service
public class BootstrapWizardController implements ActionListener {

  private static final Logger LOGGER = Logger.getLogger(BootstrapWizardController.class.getName());

  @Inject
  private BootstrapWizardModel model;
  @Inject
  private RepositoryLoader repositoryLoader;
  @Inject
  private ComponentManager componentManager;
  @Inject
  private LauncherPanelMap launcherPanelMap;
  @Inject
  private LauncherFileWriter launcherFileWriter;
  @Inject
  private BootstrapPostInstaller bootstrapPostInstaller;
  @Inject
  private RepositoryQuery repositoryQuery;
  @Inject
  private Installer installer;
  @Inject
  private ProgressPanel progressPanel;

  /**
   * Keyed by panel descriptor identifier; a later registration for the same identifier replaces
   * the earlier handler.
   */
  private final Map<Object, IPanelHandler> handlers = new HashMap<>();
  private BootstrapWizardGUI wizard;

  public void setWizard(BootstrapWizardGUI wizard) {
    this.wizard = wizard;
  }

  /** Loads the repositories, builds the component catalogue and renders the launcher panels. */
  public void init() throws RepositoryLoaderException {
    // The three steps run in this order on the calling thread; a RepositoryLoaderException from
    // load stops the other two.
    repositoryLoader.load();
    componentManager.initializeComponents();
    launcherPanelMap.update();
  }

  public void registerPanelHandler(Object descriptorId, IPanelHandler handler) {
    handlers.put(descriptorId, handler);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Cancel exits at once, before any handler lookup, so it works on every screen.
    if (BootstrapWizardGUI.CANCEL.equals(e.getActionCommand())) {
      System.exit(0);
    }
    // The handler is chosen by the current screen's identifier, so any screen where Next or Back
    // is pressed needs a handler registered under that same identifier.
    IPanelHandler handler = handlers.get(model.getCurrentPanelDescriptor().getPanelDescriptorIdentifier());
    if (BootstrapWizardGUI.NEXT.equals(e.getActionCommand())) {
      handler.nextButtonPressed();
    }
    else if (BootstrapWizardGUI.BACK.equals(e.getActionCommand())) {
      handler.backButtonPressed();
    }
  }

  /** Shows the catalogue, or the connection error when the repository manager is not reachable. */
  public void showInstallation() {
    // Reads the availability flag already stored in the model; the repository is not contacted
    // again here.
    wizard.setCurrentPanel(model.isRepositoryAvailable() ? InstallationPanelDescriptor.IDENTIFIER
        : ConnectionErrorPanelDescriptor.IDENTIFIER);
  }

  /** Installs the components with their launchers, then shows the launcher screen. */
  public void installComponents(List<IComponent> components) {
    runInBackground("Installing " + components, () -> {
      // The launcher file writer and launcher panel map go to the installer along with the
      // components. Once it returns, the mode switches to LAUNCHER and runInBackground shows the
      // launcher screen identifier returned here.
      installer.install(components, Arrays.asList(launcherFileWriter, launcherPanelMap));
      model.setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.LAUNCHER);
      return LauncherPanelDescriptor.IDENTIFIER;
    });
  }

  /** Installs the newer bootstrap into the home; the user restarts it with the start script. */
  public void updateBootstrap() {
    runInBackground("Updating the bootstrap to " + model.getBootstrapUpdate(), () -> {
      installer.installBootstrap(model.getBootstrapUpdate(), bootstrapPostInstaller);
      // Windows gets start.bat and any other system gets start.sh, both in the bin folder of the
      // bootstrap home.
      String script = Bootstrap.getUabHome() + File.separator + "bin" + File.separator + (OSUtils.isWindows() ? "start.bat" : "start.sh");
      // The dialog is scheduled on the event thread because this code runs on the worker thread.
      // The modal dialog blocks until dismissed, and then the program exits.
      SwingUtilities.invokeLater(() -> {
        JOptionPane.showMessageDialog(wizard.getFrame(), "The bootstrap is updated. Start it again with " + script,
            "Bootstrap updated", JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
      });
      // Null keeps the progress screen up, since the program ends from the dialog anyway.
      return null;
    });
  }

  /** Downloads the resources packages newer than those installed for each installed component. */
  public void updateResources() {
    runInBackground("Updating the resources packages", () -> {
      IResourcesManager resources;
      try {
        resources = ResourcesManager.getInstance();
      }
      catch (CouldNotGetResourcesManagerException e) {
        // Rethrown as InstallationException so runInBackground reports it like any other failure
        // of the task.
        throw new InstallationException(e.getMessage());
      }
      for (IComponent c : model.getUabComponents()) {
        if (!c.isInstalled()) {
          continue;
        }
        List<IInstallable> newer = new ArrayList<>();
        // Resources are grouped by groupId:artifactId. groupingBy yields only non-empty lists, so
        // getLastVersion always finds a highest version and last is never null.
        for (List<IInstallable> versions : ArtifactOrdering
            .mapping(repositoryQuery.getUabComponentResources(c), ArtifactOrdering.GROUP_ARTIFACT_KEY).values()) {
          IInstallable last = ArtifactOrdering.getLastVersion(versions).orElse(null);
          List<UabResource> installed = resources.getComponentResourcesOrSubPackageResources(c.getArtifactId(), c.getVersion(),
              ArtifactOrdering.GROUP_ARTIFACT_KEY.apply(last));
          // A group is taken when nothing of it is installed, or when the last installed entry
          // compares lower. For example, installed 1.2 against offered 1.2 and 1.3 gives last 1.3,
          // and since 1.2 < 1.3 it is added. Only the last installed entry is compared.
          if (installed.isEmpty() || installed.get(installed.size() - 1).compareTo(last) < 0) {
            newer.add(last);
          }
        }
        if (!newer.isEmpty()) {
          progressPanel.addLine("Resources of " + c + ": " + newer);
          installer.installResources(c, newer);
        }
      }
      // Rebuilds the catalogue once every component has been handled, so later screens read the
      // new state.
      componentManager.initializeComponents();
      return LauncherPanelDescriptor.IDENTIFIER;
    });
  }

  /** A job of the progress screen; returns the screen to show at its end, or null to stay. */
  private interface Job {
    /**
     * Runs on the Installer thread, not on the event thread.
     */
    Object run() throws InstallationException;
  }

  private void runInBackground(String title, Job job) {
    // Showing the progress screen runs its aboutToDisplayPanel, which disables the buttons until a
    // later screen switch or a failure turns them back on.
    wizard.setCurrentPanel(ProgressPanelDescriptor.IDENTIFIER);
    progressPanel.start(title + " . . .");
    // Each run installs a new listener on the installer's repository system; downloads that ended
    // with an exception are not listed.
    installer.getRepoSys().setRepositoryListener(new AbstractRepositoryListener() {
      @Override
      public void artifactDownloaded(RepositoryEvent event) {
        if (event.getException() == null) {
          progressPanel.addLine("Downloaded " + event.getArtifact());
        }
      }
    });
    new Thread(() -> {
      try {
        // On success the screen moves to the returned identifier on the event thread. A null
        // result leaves the progress screen up with the buttons still off.
        Object next = job.run();
        progressPanel.finish("Done.");
        if (next != null) {
          SwingUtilities.invokeLater(() -> wizard.setCurrentPanel(next));
        }
      }
      catch (InstallationException | RuntimeException e) {
        LOGGER.log(Level.SEVERE, title + " failed", e);
        progressPanel.finish("Failed: " + e.getMessage());
        SwingUtilities.invokeLater(() -> {
          wizard.setButtonsEnabled(true);
          JOptionPane.showMessageDialog(wizard.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        });
      }
    }, "Installer").start();
  }
}

/*
 * Holds the shared state of the bootstrap as plain fields with getters and setters and no checks.
 * The GUI records the current screen here. The controller and the screen descriptors read the
 * catalogue, the repository flags and the mode, and the controller sets the mode from its worker
 * thread after installing.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.aether.repository.RemoteRepository;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/** The state of the bootstrap: repositories, component catalogue, update flags, mode and current screen. */
@Service
public class BootstrapWizardModel implements IWizardModel {

  /** Launch installed components, or install the first ones. */
  public enum BootstrapWizardMode {
    LAUNCHER, INSTALLER
  }

  /**
   * Starts in LAUNCHER, and installComponents sets it to LAUNCHER after an install. The connection
   * error and installation screens use it to choose their Back screen.
   */
  private BootstrapWizardMode bootstrapMode = BootstrapWizardMode.LAUNCHER;
  /**
   * Null until the first setCurrentPanel, which the GUI handles by skipping aboutToHidePanel for
   * the missing old screen.
   */
  private IPanelDescriptor currentPanelDescriptor;
  /**
   * The lists start empty rather than null. The setters store the given list itself, and the
   * getters hand out that same live list, so callers share it.
   */
  private List<RemoteRepository> remoteRepositories = new ArrayList<>();
  private String repositoryManagerLocation;
  private boolean repositoryAvailable;
  private List<IComponent> uabComponents = new ArrayList<>();
  private List<IComponent> uabComponentsDeprecated = new ArrayList<>();
  private boolean checkUpdates = true;
  private boolean componentUpdatesAvailable;
  private boolean resourceUpdatesAvailable;
  private boolean bootstrapUpdateAvailable;
  /**
   * The component that updateBootstrap passes to the installer. It is null until set and is kept
   * separately from the availability flag above it.
   */
  private IComponent bootstrapUpdate;

  @Override
  public IPanelDescriptor getCurrentPanelDescriptor() {
    return currentPanelDescriptor;
  }

  public void setCurrentPanelDescriptor(IPanelDescriptor descriptor) {
    this.currentPanelDescriptor = descriptor;
  }

  public BootstrapWizardMode getBootstrapMode() {
    return bootstrapMode;
  }

  public void setBootstrapMode(BootstrapWizardMode mode) {
    this.bootstrapMode = mode;
  }

  public List<RemoteRepository> getRemoteRepositories() {
    return remoteRepositories;
  }

  public void setRemoteRepositories(List<RemoteRepository> repositories) {
    this.remoteRepositories = repositories;
  }

  public String getRepositoryManagerLocation() {
    return repositoryManagerLocation;
  }

  public void setRepositoryManagerLocation(String location) {
    this.repositoryManagerLocation = location;
  }

  public boolean isRepositoryAvailable() {
    return repositoryAvailable;
  }

  public void setRepositoryAvailable(boolean available) {
    this.repositoryAvailable = available;
  }

  /** The catalogue: offered and installed components, sorted by coordinates and version. */
  public List<IComponent> getUabComponents() {
    return uabComponents;
  }

  public void setUabComponents(List<IComponent> components) {
    this.uabComponents = components;
  }

  public List<IComponent> getUabComponentsDeprecated() {
    return uabComponentsDeprecated;
  }

  public void setUabComponentsDeprecated(List<IComponent> components) {
    this.uabComponentsDeprecated = components;
  }

  public boolean isCheckUpdates() {
    return checkUpdates;
  }

  public void setCheckUpdates(boolean checkUpdates) {
    this.checkUpdates = checkUpdates;
  }

  public boolean areComponentUpdatesAvailable() {
    return componentUpdatesAvailable;
  }

  public void setComponentUpdatesAvailable(boolean available) {
    this.componentUpdatesAvailable = available;
  }

  public boolean areResourceUpdatesAvailable() {
    return resourceUpdatesAvailable;
  }

  public void setResourceUpdatesAvailable(boolean available) {
    this.resourceUpdatesAvailable = available;
  }

  public boolean areBootstrapUpdatesAvailable() {
    return bootstrapUpdateAvailable;
  }

  public void setBootstrapUpdateAvailable(boolean available) {
    this.bootstrapUpdateAvailable = available;
  }

  public IComponent getBootstrapUpdate() {
    return bootstrapUpdate;
  }

  public void setBootstrapUpdate(IComponent update) {
    this.bootstrapUpdate = update;
  }
}

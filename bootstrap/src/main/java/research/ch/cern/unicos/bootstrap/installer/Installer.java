/*
 * Installs components from the remote repositories into the local repository and the registry. For
 * each component, install resolves it with its dependencies through the shared IRepoSys and copies
 * the launcher panel and icon out of the resolved jar into the home's panel and image folders. It
 * then fires componentInstalled to every listener and rewrites the component's registry entry.
 * After the loop the component manager reinitializes and the listeners get installationCompleted.
 * The repoSys field must be set before any install method runs, and each resolve resets its
 * repositories and dependency list.
 */
package research.ch.cern.unicos.bootstrap.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.inject.Inject;

import org.eclipse.aether.RepositoryException;
import org.eclipse.aether.artifact.Artifact;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.IRegistryManager;

/**
 * Resolves components and their runtime dependencies into the local repository, copies their launcher panel and icon
 * (jar entries {@value #PANEL_ENTRY}, {@value #ICON_ENTRY}) to the home, tells the listeners and records the components
 * in the registry. A launchable jar (manifest "Plug-in") without a panel gets the default panel {@value #DEFAULT_PANEL}.
 */
@Service
public class Installer {

  public static final String PANEL_ENTRY = "launcher/launcherPanel.xml";
  public static final String ICON_ENTRY = "launcher/icon.png";
  public static final String DEFAULT_PANEL = "/launcher/defaultLauncherPanel.xml";

  @Inject
  private BootstrapWizardModel model;

  @Inject
  private ComponentManager componentManager;

  @Inject
  private IRegistryManager registryManager;

  /**
   * Must be set through setRepoSys before any install call, because every install path uses it.
   */
  private IRepoSys repoSys;

  public void setRepoSys(IRepoSys repoSys) {
    this.repoSys = repoSys;
  }

  public IRepoSys getRepoSys() {
    return repoSys;
  }

  /** Installs the components one by one, then refreshes the catalogue and ends the installation for the listeners. */
  public void install(List<IComponent> components, List<IInstallationListener> listeners) throws InstallationException {
    // Components are handled in list order, and each is recorded right after its listeners return.
    // An exception midway therefore leaves the earlier components in the registry and skips
    // initializeComponents and installationCompleted.
    for (IComponent component : components) {
      Artifact artifact = resolve(component);
      copyLauncherFiles(component, artifact.getFile());
      IComponentInstalledEvent event = new ComponentInstalledEvent(artifact, repoSys, component);
      for (IInstallationListener l : listeners) {
        l.componentInstalled(event);
      }
      record(component);
    }
    componentManager.initializeComponents();
    listeners.forEach(IInstallationListener::installationCompleted);
  }

  /** Resolves a new bootstrap version and gives it to the listener (not recorded as a component). */
  public void installBootstrap(IComponent bootstrap, IInstallationListener listener) throws InstallationException {
    // The bootstrap jar is resolved, but no launcher files are copied and nothing is recorded, so
    // it never appears among the registry's components.
    listener.componentInstalled(new ComponentInstalledEvent(resolve(bootstrap), repoSys, bootstrap));
    listener.installationCompleted();
  }

  /** Downloads resources packages (zips) of an installed component and records them with it. */
  public void installResources(IComponent component, List<IInstallable> resources) throws InstallationException {
    // The component must already have a registry entry with the same group, artifact and version;
    // another version of the same artifact does not count.
    UabComponent entry = registryManager.getUabComponents().stream().filter(c -> same(c, component)).findFirst()
        .orElseThrow(() -> new InstallationException(component + " is not installed"));
    repoSys.setRepositories(model.getRemoteRepositories());
    try {
      for (IInstallable r : resources) {
        // The returned artifact is not kept; the call matters only for fetching the zip into the
        // local repository.
        repoSys.getResolvedArtifact(r.getGroupId(), r.getArtifactId(), r.getVersion(), "zip");
        entry.getUabResources().getUabResource().add(new UabResource(r.getGroupId(), r.getArtifactId(), r.getVersion()));
      }
      // The registry is saved once, after the loop, so a failure on any resource leaves the
      // entries already added in memory but unsaved.
      registryManager.save();
    }
    catch (RepositoryException | IOException e) {
      throw new InstallationException("Cannot install the resources of " + component + ": " + e.getMessage());
    }
  }

  private Artifact resolve(IComponent c) throws InstallationException {
    repoSys.setRepositories(model.getRemoteRepositories());
    // Clearing first stops the previous component's dependency from being resolved again along
    // with this one.
    repoSys.clearDependencies();
    repoSys.addDependency(c.getGroupId(), c.getArtifactId(), c.getVersion());
    try {
      repoSys.resolveDependencies();
      return repoSys.getResolvedArtifact(c.getGroupId(), c.getArtifactId(), c.getVersion(), "jar");
    }
    catch (RepositoryException e) {
      throw new InstallationException("Cannot resolve " + c + ": " + e.getMessage());
    }
  }

  private void copyLauncherFiles(IComponent c, File jar) throws InstallationException {
    // Panel and icon files are named artifactId-version, for example tool-1.2.xml and
    // tool-1.2.png, so different versions of one component do not overwrite each other.
    String name = c.getArtifactId() + "-" + c.getVersion();
    File panel = new File(Bootstrap.getComponentPanelsLocation(), name + ".xml");
    File icon = new File(Bootstrap.getComponentImageLocation(), name + ".png");
    try (JarFile jarFile = new JarFile(jar)) {
      // A jar counts as launchable only when its manifest has a Plug-in main attribute; a jar
      // without a manifest is not launchable.
      boolean launchable = jarFile.getManifest() != null && jarFile.getManifest().getMainAttributes().getValue("Plug-in") != null;
      ZipEntry panelEntry = jarFile.getEntry(PANEL_ENTRY);
      if (panelEntry != null) {
        copy(jarFile.getInputStream(panelEntry), panel);
      }
      else if (launchable) {
        copy(Installer.class.getResourceAsStream(DEFAULT_PANEL), panel);
      }
      ZipEntry iconEntry = jarFile.getEntry(ICON_ENTRY);
      if (iconEntry != null) {
        copy(jarFile.getInputStream(iconEntry), icon);
      }
      // The panel path is kept whenever a panel file exists at that name, which includes one left
      // by an earlier install of the same version. The icon path is kept only when this jar holds
      // an icon.
      c.setLauncherPanel(panel.isFile() ? panel.getAbsolutePath() : "");
      c.setImageLocation(iconEntry != null ? icon.getAbsolutePath() : "");
    }
    catch (IOException e) {
      throw new InstallationException("Cannot copy the launcher files of " + c + ": " + e.getMessage());
    }
  }

  private static void copy(InputStream in, File target) throws IOException {
    // The folder is created first because Files.copy does not create parent directories;
    // REPLACE_EXISTING lets a reinstall overwrite the earlier file.
    Files.createDirectories(target.getParentFile().toPath());
    // The try-with-resources closes the stream the caller opened, once the copy ends or fails.
    try (InputStream source = in) {
      Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private void record(IComponent c) throws InstallationException {
    List<UabComponent> installed = registryManager.getUabComponents();
    // Any entry with the same coordinates is removed first, so a reinstall leaves one entry; other
    // versions of the artifact stay.
    installed.removeIf(e -> same(e, c));
    UabComponent entry = new UabComponent();
    entry.setGroupId(c.getGroupId());
    entry.setArtifactId(c.getArtifactId());
    entry.setVersion(c.getVersion());
    entry.setLauncherPanel(c.getLauncherPanel());
    entry.setImageLocation(c.getImageLocation());
    entry.setUabResources(c.getUabResources());
    entry.setExternalResources(c.getExternalResources());
    installed.add(entry);
    try {
      registryManager.save();
    }
    catch (IOException e) {
      throw new InstallationException(e.getMessage());
    }
  }

  /**
   * All three coordinates must be equal for a registry entry and a component to count as the same.
   */
  private static boolean same(UabComponent e, IInstallable c) {
    return e.getGroupId().equals(c.getGroupId()) && e.getArtifactId().equals(c.getArtifactId())
        && e.getVersion().equals(c.getVersion());
  }

  /** The event of one resolved component. */
  private static final class ComponentInstalledEvent implements IComponentInstalledEvent {
    private final Artifact artifact;
    private final IRepoSys repoSys;
    private final IComponent component;

    ComponentInstalledEvent(Artifact artifact, IRepoSys repoSys, IComponent component) {
      this.artifact = artifact;
      this.repoSys = repoSys;
      this.component = component;
    }

    @Override
    public Artifact getArtifact() {
      return artifact;
    }

    @Override
    public IRepoSys getRepoSys() {
      return repoSys;
    }

    @Override
    public IComponent getComponent() {
      return component;
    }
  }
}

package research.ch.cern.unicos.bootstrap.components;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.bootstrap.repository.RepositoryQuery;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.deprecated.DeprecatedComponentManager;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabRegistry;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;

/**
 * Manages the various components available to the bootstrap, i.e. those that can be installed by the bootstrap.
 */
@Service
public class ComponentManager {

  /**
   * Logger for this class.
   */
  private static final Logger LOGGER = Logger.getLogger(ComponentManager.class.getName());

  /**
   * The {@link BootstrapWizardModel model}.
   */
  @Autowired
  private BootstrapWizardModel model;

  /**
   * The {@link IRegistryManager registry manager}.
   */
  @Autowired
  private IRegistryManager registryManager;

  /**
   * The {@link RepositoryQuery query}.
   */
  @Autowired
  private RepositoryQuery repositoryQuery;

  /**
   * The {@link ArtifactVersionComparator comparator}.
   */
  @Autowired
  private ArtifactVersionComparator artifactVersionComparator;

  /**
   * The {@link DeprecatedComponentManager component manager}.
   */
  @Autowired
  private DeprecatedComponentManager deprecatedComponentManager;

  /**
   * The {@link IRepoSys} instance.
   */
  private IRepoSys repoSys;

  /**
   * Builds the component list shown by the wizard: remote components merged with the installed
   * ones, descriptions resolved, deprecation and update flags set on the model. An IO failure on
   * the remote query is logged at FINE only and leaves the remote list empty, which marks the
   * repository as unavailable.
   */
  public void initializeComponents() {
    List<IComponent> nexusComponents = new ArrayList<>();

    try {
      nexusComponents = repositoryQuery.getUabComponents();
    }
    catch(IOException e) {
      String message = "IO Exception getting the UAB components from the remote repository: " + e.getMessage();
      LOGGER.log(Level.FINE, message, e);
    }
    // Availability is inferred from the result, so a reachable repository that returns no
    // components is also treated as unavailable.
    model.setRepositoryAvailable(!nexusComponents.isEmpty());

    // Must run before the deprecation check below, because reading the registry also sets the
    // model's check-updates flag that the deprecated component manager reads.
    List<IComponent> installedComponents = getInstalledComponents();
    resolveComponentDescriptors(installedComponents);

    resolveComponentDescriptors(nexusComponents);
    // Mutates nexusComponents in place: matching entries get the installed data, and installed
    // components absent remotely are appended, so later steps see the merged list.
    resolveInstalledComponents(installedComponents, nexusComponents);

    deprecatedComponentManager.setCheckDeprecatedComponents(model.isCheckUpdates());
    List<IComponent> deprecatedComponents = deprecatedComponentManager.getDeprecatedComponents(ListUtils.union(installedComponents, nexusComponents));
    model.setUabComponentsDeprecated(deprecatedComponents);

    // Arranges the merged list in place; the return value is stored as the component-updates flag.
    boolean areComponentUpdatesAvailable = ArtifactOrdering.arrange((List) nexusComponents);
    model.setComponentUpdatesAvailable(areComponentUpdatesAvailable);

    model.setUabComponents(nexusComponents);

    // Resource and bootstrap update checks query the remote repository, so they are skipped when
    // it is unavailable.
    if (model.isRepositoryAvailable()) {
      checkResourcePackageUpdates(nexusComponents);
      checkBootstrapUpdates();
    }
  }

  /**
   * Sets the {@link IRepoSys} instance.
   *
   * @param repo The {@link IRepoSys} instance.
   */
  public void setRepoSys(final IRepoSys repo) {
    repoSys = repo;
  }

  /**
   * Retrieves the available components in the local repository as defined by the uab registry file.
   *
   * @return A list with the installed components.
   */
  private List<IComponent> getInstalledComponents() {
    // With no registry file nothing is installed, and the model's check-updates flag keeps
    // whatever value it already had.
    File uabRegistryFile = new File(Bootstrap.getRegistryFileLocation());
    if (!uabRegistryFile.exists()) {
      return new ArrayList<>();
    }

    UabRegistry uabRegistry = registryManager.getUabRegistry();
    model.setCheckUpdates(uabRegistry.getConfig().isCheckUpdates());
    List<UabComponent> installedComponents = uabRegistry.getUabComponents().getUabComponent();
    return installedComponents.stream().map(c -> convert(c)).collect(Collectors.toList());
  }

  /**
   * Converts the UabComponent object to a IComponent object.
   *
   * @param uabComponent The UabComponent object to be converted.
   * @return The converted UabComponent object.
   */
  private IComponent convert(final UabComponent uabComponent) {
    Component component = new Component(uabComponent.getGroupId(), uabComponent.getArtifactId(), uabComponent.getVersion());
    component.setInstalled(true);
    component.setLauncherPanel(uabComponent.getLauncherPanel());
    component.setImageLocation(uabComponent.getImageLocation());
    component.setUabResources(uabComponent.getUabResources());
    component.setExternalResources(uabComponent.getExternalResources());

    return component;
  }

  /**
   * Resolves the descriptor of each of the given components.
   *
   * @param components List with the {@link IComponent components}.
   */
  private void resolveComponentDescriptors(final List<IComponent> components) {
    // The remote repositories are set on repoSys before every batch, so repoSys must have been set
    // through setRepoSys beforehand.
    repoSys.setRepositories(model.getRemoteRepositories());
    components.forEach(component -> {
          String description = repoSys.getArtifactDescription(component.getGroupId(), component.getArtifactId(), component.getVersion());
          component.setDescription(description);
        }
    );
  }

  /**
   * Sets the installed resources and launcher panel descriptor for the given installed components.
   *
   * @param installedComponents List with the installed {@link IComponent components}.
   * @param availableComponents List with the available {@link IComponent components}.
   * @return The merged list with the components information
   */
  private List<IComponent> resolveInstalledComponents(final List<IComponent> installedComponents, final List<IComponent> availableComponents) {
    for(IComponent installedComponent : installedComponents) {
      // Matching uses IComponent.equals; the installed data is copied onto the first equal remote
      // entry rather than adding a duplicate.
      if (availableComponents.contains(installedComponent)) {
        availableComponents.stream().filter(candidate -> candidate.equals(installedComponent)).findFirst().ifPresent(component -> setInstalledComponentData(installedComponent, component));
      }
      else { //Only add it to the UAB available components if it is different from what the nexus repositories return
        // A fresh Component is created rather than adding the installed instance itself; it takes
        // the description resolved earlier for the installed instance.
        IComponent component = new Component(installedComponent.getGroupId(), installedComponent.getArtifactId(), installedComponent.getVersion());
        setInstalledComponentData(installedComponent, component);
        component.setDescription(installedComponent.getDescription());
        availableComponents.add(component);
      }
    }
    return availableComponents;
  }

  /**
   * Sets the installed data to the component obtained from the repositories.
   *
   * @param from The installed component.
   * @param to   The available component.
   */
  private void setInstalledComponentData(final IComponent from, final IComponent to) {
    to.setInstalled(true);
    to.setUabResources(from.getUabResources());
    to.setExternalResources(from.getExternalResources());
    to.setLauncherPanel(from.getLauncherPanel());
    to.setImageLocation(from.getImageLocation());
  }

  /**
   * Looks for resource packages updates.
   *
   * @param uabComponents List with the components.
   */
  private void checkResourcePackageUpdates(final List<IComponent> uabComponents) {
    IResourcesManager resourcesManager;
    try {
      resourcesManager = ResourcesManager.getInstance();
    }
    catch(CouldNotGetResourcesManagerException e) {
      String message = "The ResourcesManager instance could not be obtained: " + e.getMessage();
      LOGGER.log(Level.WARNING, message, e);
      return;
    }

    // Only installed components are checked, and anyMatch stops at the first one with updates, so
    // later components are not queried.
    boolean resourceUpdatesAvailable = uabComponents.stream().anyMatch(c -> c.isInstalled() && areResourceUpdates(c, resourcesManager));
    model.setResourceUpdatesAvailable(resourceUpdatesAvailable);
  }

  /**
   * Checks if the given artifact has resource updates available. The resource groupId, artifactId and version are read
   * from the nexus repository and compared with the installed resources given by the resources manager.
   *
   * @param artifact         The artifact
   * @param resourcesManager The ResourcesManager instance.
   * @return True if the artifact has available resource updates, false otherwise.
   */
  private boolean areResourceUpdates(final IComponent artifact, final IResourcesManager resourcesManager) {
    List<IInstallable> repositoryResources = repositoryQuery.getUabComponentResources(artifact);

    if (repositoryResources.isEmpty()) {
      return false;
    }

    // Remote resources are grouped by group and artifact key; each group is compared separately
    // against the installed resources for that key.
    Map<String, List<IInstallable>> resourcesMap = ArtifactOrdering.mapping(repositoryResources, ArtifactOrdering.GROUP_ARTIFACT_KEY);

    for(Map.Entry<String, List<IInstallable>> entry : resourcesMap.entrySet()) {
      // The group comes from the mapping, so it is not empty in practice; orElse(null) followed by
      // getVersion would otherwise throw.
      String lastRepositoryResourceVersion = ArtifactOrdering.getLastVersion(entry.getValue()).orElse(null).getVersion();

      List<UabResource> installedResources = resourcesManager.getComponentResourcesOrSubPackageResources(artifact.getArtifactId(), artifact.getVersion(), entry.getKey());
      // The installed list is taken to be ordered with the newest version last. An empty list
      // means the resource is not installed, which counts as an update.
      String lastResourceVersion = installedResources.isEmpty() ? null : installedResources.get(installedResources.size() - 1).getVersion();

      if (lastResourceVersion == null || artifactVersionComparator.compare(lastRepositoryResourceVersion, lastResourceVersion) > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks for Bootstrap updates.
   */
  private void checkBootstrapUpdates() {
    List<IComponent> uabBootstrapArtifacts = repositoryQuery.getBootstrapArtifacts();
    if (!uabBootstrapArtifacts.isEmpty()) {
      // Sorting by natural order and then reversing puts the newest bootstrap artifact at index 0.
      Collections.sort(uabBootstrapArtifacts);
      Collections.reverse(uabBootstrapArtifacts);

      // An update is flagged only when the running wizard version is strictly older than the
      // newest remote artifact.
      if (artifactVersionComparator.compare(AWizard.getWizardManager().getVersionId(), uabBootstrapArtifacts.get(0).getVersion()) < 0) {
        model.setBootstrapUpdateAvailable(true);
        model.setBootstrapUpdate(uabBootstrapArtifacts.get(0));
      }
    }
  }
}

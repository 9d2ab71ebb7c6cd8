/*
 * Answers resource package queries from the registry of installed components. Each query streams
 * the registry's components, keeps those matching the given identifiers, flattens their resource
 * lists and filters by key or version. Lookups return null or an empty list when nothing matches.
 * getPackageFile derives the zip path from the registryLocation system property alone, without
 * checking the file exists. Instances are made only through getInstance.
 */
package research.ch.cern.unicos.resources;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager.CouldNotGetRegistryManagerException;

/**
 * The resources packages recorded in the registry of installed components ({@code <home>/UABRegistry.xml}, system
 * property {@code registryLocation}); the bootstrap puts their zips in the local repository {@code <home>/repository}.
 */
public final class ResourcesManager implements IResourcesManager {

  private final IRegistryManager registry;

  private ResourcesManager(IRegistryManager registry) {
    this.registry = registry;
  }

  /** The manager over the registry at {@code registryLocation}. */
  public static IResourcesManager getInstance() throws CouldNotGetResourcesManagerException {
    try {
      // The registry failure is rethrown as this manager's exception, carrying its message.
      return new ResourcesManager(UabRegistryManager.getInstance());
    }
    catch (CouldNotGetRegistryManagerException e) {
      throw new CouldNotGetResourcesManagerException(e.getMessage());
    }
  }

  private Stream<UabResource> resources(String artifactId, String version) {
    // Matches on artifact id and exact version only; components in other groups with the same
    // artifact id are included.
    return registry.getUabComponents().stream()
        .filter(c -> c.getArtifactId().equals(artifactId) && c.getVersion().equals(version))
        .flatMap(c -> c.getUabResources().getUabResource().stream());
  }

  @Override
  public List<UabResource> getComponentResourcesOrSubPackageResources(String artifactId, String version, String groupArtifactKey) {
    // The key is compared with "groupId:artifactId", e.g. "org.example:res"; the order comes from
    // UabResource's natural ordering.
    return resources(artifactId, version).filter(r -> groupArtifactKey.equals(r.getGroupId() + ":" + r.getArtifactId()))
        .sorted().collect(Collectors.toList());
  }

  @Override
  public UabResource getComponentResource(String componentId, String componentVersion, String resourcesVersion) {
    // The first match in registry order wins; null when there is none.
    return resources(componentId, componentVersion).filter(r -> r.getVersion().equals(resourcesVersion)).findFirst()
        .orElse(null);
  }

  @Override
  public UabResource getInstalledResource(String componentGroupId, String componentArtifactId, String resourcesVersion) {
    // Unlike resources(), this matches group and artifact id and accepts any installed component
    // version.
    return registry.getUabComponents().stream()
        .filter(c -> c.getGroupId().equals(componentGroupId) && c.getArtifactId().equals(componentArtifactId))
        .flatMap(c -> c.getUabResources().getUabResource().stream()).filter(r -> r.getVersion().equals(resourcesVersion))
        .findFirst().orElse(null);
  }

  @Override
  public File getPackageFile(IInstallable resources) {
    // The home is the folder that holds the registry file, e.g. /opt/uab for
    // /opt/uab/UABRegistry.xml.
    File home = new File(System.getProperty("registryLocation")).getAbsoluteFile().getParentFile();
    String name = resources.getArtifactId() + "-" + resources.getVersion() + ".zip";
    // For example, group org.example, artifact res and version 1.8.0 give
    // /opt/uab/repository/org/example/res/1.8.0/res-1.8.0.zip.
    return new File(home, String.join(File.separator, "repository", resources.getGroupId().replace('.', File.separatorChar),
        resources.getArtifactId(), resources.getVersion(), name));
  }
}

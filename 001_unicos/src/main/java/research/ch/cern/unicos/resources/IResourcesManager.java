package research.ch.cern.unicos.resources;

import java.util.List;

import research.ch.cern.unicos.updates.registry.UabResource;

/** Looks up the resources packages installed for the components. */
public interface IResourcesManager {

  /**
   * The resources installed for a component version whose key ({@code groupId:artifactId}) is the given one, oldest
   * version first.
   */
  List<UabResource> getComponentResourcesOrSubPackageResources(String artifactId, String version, String groupArtifactKey);

  /** The resources package of that version installed for a component version, or null. */
  UabResource getComponentResource(String componentId, String componentVersion, String resourcesVersion);
}

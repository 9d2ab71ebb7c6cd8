package research.ch.cern.unicos.resources;

import java.io.File;
import java.util.List;

import research.ch.cern.unicos.interfaces.IInstallable;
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

  /** The resources package of that version installed for any installed version of the component, or null. */
  UabResource getInstalledResource(String componentGroupId, String componentArtifactId, String resourcesVersion);

  /** Where an installed (resources) package is: its zip in the home's local repository (it may be absent). */
  File getPackageFile(IInstallable resources);
}

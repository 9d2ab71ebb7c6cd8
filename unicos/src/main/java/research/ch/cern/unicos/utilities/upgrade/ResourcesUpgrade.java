/*
 * Resolves the archive of the main resources package and of each listed package, then has the
 * core's ResourcesPackageMerger merge them into the application folder, main package first, then
 * the others in list order. Errors from the resources manager, a missing archive or I/O are
 * rethrown as ResourcesUpgradeException carrying the same message.
 */
package research.ch.cern.unicos.utilities.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.resources.Package;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.resources.exceptions.ResourcesMissingException;
import research.ch.cern.unicos.resources.merge.ResourcesPackageMerger;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.upgrade.exception.ResourcesUpgradeException;

/** Copies an installed resources package, then its sub-packages, into an application through the core's resources merger. */
public class ResourcesUpgrade {

  /** Nothing is copied when one of the packages is not installed. */
  public void upgradeNonStatic(String applicationPath, UabResource resources, List<Package> packages) throws ResourcesUpgradeException {
    try {
      IResourcesManager manager = ResourcesManager.getInstance();
      List<File> files = new ArrayList<>();
      files.add(manager.getPackageFile(resources));
      // List order here becomes the merge order.
      packages.forEach(p -> files.add(manager.getPackageFile(p)));
      // Every archive is checked before any merge, so one uninstalled package stops the upgrade
      // before anything is written.
      for (File file : files) {
        if (!file.isFile()) {
          throw new ResourcesMissingException("The resources package " + file + " is not installed");
        }
      }
      ResourcesPackageMerger merger = CoreManager.getCoreBeansFactory().getBean(ResourcesPackageMerger.class);
      for (File file : files) {
        // Each archive goes into the same application folder.
        merger.merge(file, new File(applicationPath));
      }
    }
    catch (CouldNotGetResourcesManagerException | ResourcesMissingException | IOException e) {
      throw new ResourcesUpgradeException(e.getMessage());
    }
  }
}

/*
 * Defines how a whole application is upgraded in place, with the result of the spec upgrade
 * returned to the caller. An implementation receives the application path and a supplier of an
 * optional config template. It also receives the registry resource with the new versions, the
 * packages to upgrade, and whether sheets are preserved.
 */
package research.ch.cern.unicos.utilities.upgrade.application;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.resources.Package;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.ResourcesUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;

public interface IApplicationUpgrader {

  /**
   * The declared exceptions cover each upgrade step, interruption and execution failures, and
   * specs that cannot be opened or saved. Callers must handle all of them even when a given
   * implementation throws only some.
   */
  SpecUpgradeResult upgradeApplication(String applicationPath,
                                       Supplier<Optional<Resource>> unicosXmlConfigTemplate,
                                       UabResource repository,
                                       List<Package> packages,
                                       boolean preserveSheets,
                                       Supplier<Boolean> additionalUpgradesNecessary) throws ResourcesUpgradeException,
                                                                                      ConfigFileUpgradeException,
                                                                                      SpecFileUpgradeException,
                                                                                      InterruptedException,
                                                                                      ExecutionException,
                                                                                      CouldNotSaveSpecsException,
                                                                                      CouldNotOpenSpecsException;
}

/*
 * Upgrades an application in three steps run in a fixed order: resources, then the config file,
 * then the specs. Each step first calls its own callback with null and then hands off to the
 * matching upgrader. The spec step uses the static SpecFileUpgrade entry point. When that step
 * succeeds, the output specs path is stored relative to the application folder in the XML
 * parameters and saved. No step catches exceptions, so a failure in one step stops all the later
 * ones.
 */
package research.ch.cern.unicos.utilities.upgrade.application;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.Package;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.ResourcesUpgrade;
import research.ch.cern.unicos.utilities.upgrade.SpecFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.ResourcesUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;

public class GenericApplicationUpgrader implements IApplicationUpgrader {

  private final ResourcesUpgrade resourcesUpgrade;
  private final IConfigFileUpgrade configFileUpgrade;
  private final SpecFileUpgrade specFileUpgrade;

  /**
   * Each callback is called with null as its only argument, just before its step starts, so a
   * caller can see which step is about to run.
   */
  private final Consumer<Void> resourcesCallback;
  private final Consumer<Void> configCallback;
  private final Consumer<Void> specCallback;

  /**
   * The constructor takes its arguments in a different order from the fields: the config, spec and
   * resources upgraders come first, then the config, spec and resources callbacks.
   */
  public GenericApplicationUpgrader(IConfigFileUpgrade configFileUpgrade,
                                    SpecFileUpgrade specFileUpgrade,
                                    ResourcesUpgrade resourcesUpgrade,
                                    Consumer<Void> configCallback,
                                    Consumer<Void> specCallback,
                                    Consumer<Void> resourcesCallback) {
    this.configFileUpgrade = configFileUpgrade;
    this.specFileUpgrade = specFileUpgrade;
    this.resourcesUpgrade = resourcesUpgrade;
    this.resourcesCallback = resourcesCallback;
    this.configCallback = configCallback;
    this.specCallback = specCallback;
  }

  @Override
  public SpecUpgradeResult upgradeApplication(String applicationPath,
                                              Supplier<Optional<Resource>> configTemplateProvider,
                                              UabResource uabResource,
                                              List<Package> packages,
                                              boolean preserveSheets,
                                              Supplier<Boolean> additionalUpgradesNecessary) throws ResourcesUpgradeException,
                                                                                             ConfigFileUpgradeException,
                                                                                             SpecFileUpgradeException,
                                                                                             InterruptedException,
                                                                                             ExecutionException,
                                                                                             CouldNotSaveSpecsException,
                                                                                             CouldNotOpenSpecsException {
    upgradeResources(applicationPath, uabResource, packages);
    upgradeConfigFile(applicationPath, configTemplateProvider);
    return upgradeSpecs(applicationPath, uabResource, preserveSheets, packages);
  }

  protected void upgradeConfigFile(String applicationPath, Supplier<Optional<Resource>> configTemplate) throws ConfigFileUpgradeException {
    configCallback.accept(null);
    configFileUpgrade.upgrade(configTemplate, applicationPath);
  }

  protected void upgradeResources(String applicationPath, UabResource uabResource, List<Package> packages) throws ResourcesUpgradeException {
    resourcesCallback.accept(null);
    resourcesUpgrade.upgradeNonStatic(applicationPath, uabResource, packages);
  }

  protected SpecUpgradeResult upgradeSpecs(String applicationPath, UabResource uabResource, boolean preserveSheets, List<Package> packages) throws SpecFileUpgradeException {
    specCallback.accept(null);

    // Fetching the lazy bean makes sure its static instance is set before the static upgrade call
    SpecFileUpgrade specFileUpgrade = CoreManager.getCoreBeansFactory().getBean(SpecFileUpgrade.class);
    // An array sized to the list is filled in place; an empty list gives a zero-length array,
    // which the varargs call accepts as no packages.
    Package[] packagesArray = packages.toArray(new Package[packages.size()]);
    // A false result, as when the extractor config file is missing and the output path is empty,
    // leaves the stored spec path unchanged; a skipped upgrade reported as success still has its
    // path recorded.
    SpecUpgradeResult result = SpecFileUpgrade.upgrade(applicationPath, uabResource, preserveSheets, packagesArray);
    if (result.isSuccess()) {
      fixSpecPath(result, applicationPath);
    }

    return result;
  }

  /**
   * The output path is made relative to the application path. For example, application /apps/a and
   * output /apps/a/specs/x.xlsx give specs/x.xlsx, and an output outside the folder gives ../
   * segments. Both paths must be of the same kind, absolute or relative, or relativize throws.
   */
  private void fixSpecPath(SpecUpgradeResult result, String applicationPath) {
    XMLConfigMapper xmlConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    String absolutePath = result.getOutputFilePath();
    Path filePath = Paths.get(absolutePath);
    Path application = Paths.get(applicationPath);
    String relativePath = application.relativize(filePath)
            .toString();
    // The XPath selects any child of the GeneralData parameter list whose name is
    // InstancesConfigurationFileName and sets it to the relative path.
    xmlConfigMapper.setNodeValue(
            "/parameters/applicationData/parameterList[name='GeneralData']/*[name='InstancesConfigurationFileName']",
            relativePath);
    xmlConfigMapper.saveXML();
  }
}

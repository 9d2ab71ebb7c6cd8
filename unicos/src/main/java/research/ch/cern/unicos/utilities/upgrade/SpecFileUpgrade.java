package research.ch.cern.unicos.utilities.upgrade;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FilenameUtils;
import org.springframework.context.annotation.Lazy;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.Package;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.FlexExtractor;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.flexextractor.CommandLineOptions;
import research.ch.cern.unicos.utilities.flexextractor.FlexExtractorProcessException;
import research.ch.cern.unicos.utilities.flexextractor.FlexextractorParameterBuilder;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecConversionPluginSelector;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecInitializeParameters;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecInitializerConfiguration;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeFileUtils;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeInitializer;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;
import research.ch.cern.unicos.utilities.upgrade.spec.custom.ISpecificOperationsHandler;

/**
 * Implementation of the upgrade process for the UAB spec file format.
 */
@Named
@Lazy
public class SpecFileUpgrade {

  // Attribute that will be initialised once the bean factory was initialised
  private static SpecFileUpgrade myself = null;

  @Inject
  private UABLogger uabLogger;

  @Inject
  private FlexExtractor flexExtractor;

  @Inject
  private SpecConversionPluginSelector specConversionPluginSelector;

  @Inject
  private Map<String, ISpecificOperationsHandler> customSpecificOperationsHandlers;

  @Inject
  private SpecUpgradeInitializer specUpgradeInitializer;
  
  @Inject
  private SpecUpgradeFileUtils specUpgradeFileUtils;
  
  /**
   * Every static entry point goes through this instance. The bean is lazy, so it exists only after
   * something asks the bean factory for it. A static call made before that meets a null reference.
   * Each construction replaces the previous instance.
   */
  SpecFileUpgrade() {
    SpecFileUpgrade.myself = this;
  }

  /**
   * Performs the spec file upgrade, based on a new configuration file.
   *
   * @param applicationPath the application path.
   * @param resources the {@link UabResource} that contains the new versions of the resources.
   * @param sources the list of modules that will be upgraded from the installation package. Could be an empty array.
   *
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   *
   * @throws SpecFileUpgradeException if the upgrade of the specs failed.
   */
  public static SpecUpgradeResult upgrade(String applicationPath,
                                          UabResource resources,
                                          Package... sources) throws SpecFileUpgradeException {
    // This overload always preserves the sheets.
    return myself.upgrade(() -> myself.specUpgradeInitializer.initializeUpgrade(applicationPath, resources, true, sources));
  }

  /**
   * Performs the spec file upgrade, based on a new configuration file.
   *
   * @param applicationPath the application path.
   * @param resources the {@link UabResource} that contains the new versions of the resources.
   * @param preserveSheets whether the sheets must be preserved or not.
   * @param sources the list of modules that will be upgraded from the installation package. Could be an empty array.
   *
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   *
   * @throws SpecFileUpgradeException if the upgrade of the specs failed.
   */
  public static SpecUpgradeResult upgrade(String applicationPath,
                                          UabResource resources,
                                          boolean preserveSheets,
                                          Package... sources) throws SpecFileUpgradeException {
    return myself.upgrade(() -> myself.specUpgradeInitializer.initializeUpgrade(applicationPath, resources, preserveSheets, sources));
  }

  /**
   * Performs the spec file upgrade, based on a new configuration file.
   *
   * @param specInstances the specs instances content.
   * @param resources the {@link UabResource} that contains the new versions of the resources.
   * @param preserveSheets whether the sheets must be preserved or not.
   * @param sources the list of modules that will be upgraded from the installation package. Could be an empty array.
   *
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   *
   * @throws SpecFileUpgradeException if the upgrade of the specs failed.
   */
  public static SpecUpgradeResult upgrade(IInstancesFacade specInstances,
                                          UabResource resources,
                                          boolean preserveSheets,
                                          Package... sources) throws SpecFileUpgradeException {
    return myself.upgrade(() -> myself.specUpgradeInitializer.initializeUpgrade(specInstances,
                                                                                resources,
                                                                                preserveSheets,
                                                                                sources));
  }

  /**
   * Performs the spec file upgrade, based on a new configuration file.
   *
   * @param specInstances the specs instances content.
   * @param resources the {@link UabResource} that contains the new versions of the resources.
   * @param initializerConfiguration the class with the spec initializer configuration.
   *
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   *
   * @throws SpecFileUpgradeException if the upgrade of the specs failed.
   */
  public static SpecUpgradeResult upgrade(IInstancesFacade specInstances,
                                          UabResource resources,
                                          SpecInitializerConfiguration initializerConfiguration) throws SpecFileUpgradeException {
    // The configuration goes to the initializer obtained here, not to the injected one, and only
    // this initializer runs the task. Sheets are never preserved on this path.
    SpecUpgradeInitializer initializer = CoreManager.getCoreBeansFactory().getBean(SpecUpgradeInitializer.class);
    initializer.setSpecInitializerConfiguration(initializerConfiguration);
    return myself.upgrade(() -> initializer.initializeUpgrade(specInstances, resources, false));
  }

  /**
   * Performs a repair of the spec file.
   * 
   * @param specsFilePath path to the specs file.
   * @param resources the {@link UabResource} that contains the new versions of the resources.
   * @param vendors list of vendors selected for the repair.
   * 
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   * 
   * @throws SpecFileUpgradeException if the process could not be initialised.
   */
  public static SpecUpgradeResult repair(String specsFilePath,
                                         UabResource resources,
                                         Package... vendors) throws SpecFileUpgradeException {
    // Repairs always preserve the sheets.
    return myself.upgrade(() -> myself.specUpgradeInitializer.initializeRepair(specsFilePath, resources, true, vendors));
  }

  /**
   * Performs a repair of the spec file.
   * 
   * @param applicationId the application id.
   * @param version the application version.
   * @param specsFilePath path to the specs file.
   * @param vendors list of vendors selected for the repair.
   * 
   * @return a {@link SpecUpgradeResult} class with the result of the upgrade
   *         and the output file path.
   * 
   * @throws SpecFileUpgradeException if the process could not be initialised.
   */
  public static SpecUpgradeResult repair(String applicationId,
                                         String version,
                                         String specsFilePath,
                                         Package... vendors) throws SpecFileUpgradeException {
    return myself.upgrade(() -> myself.specUpgradeInitializer.initializeRepair(applicationId,
                                                                               version,
                                                                               specsFilePath,
                                                                               true,
                                                                               vendors));
  }

  /**
   * Common driver for every public entry point. The initialisation task runs inside the try, so
   * its failures are handled like upgrade failures. A skipped upgrade is not an error: it gives a
   * successful result with the absolute path of the specs that were to be upgraded. Any other
   * exception is logged and rethrown as SpecFileUpgradeException. That exception carries only the
   * message, so the original cause is not attached.
   */
  private SpecUpgradeResult upgrade(Callable<SpecInitializeParameters> initializeTask) throws SpecFileUpgradeException {
    SpecUpgradeResult result;
    try {
      getUabLogger().log(Level.FINE, "Upgrading the specs file...", UserReportGenerator.type.DATA);
      SpecInitializeParameters upgradeParameters = initializeTask.call();
      result = executeUpgrade(upgradeParameters);
    }
    catch (SpecUpgradeSkippedException ex) {
      getUabLogger().log(Level.WARNING, ex.getMessage(), ex);
      result = new SpecUpgradeResult(true,
                                     ex.getSpecsToUpgradePath()
                                       .toAbsolutePath()
                                       .toString());
    }
    catch (Exception e) {
      getUabLogger().log(Level.SEVERE, "Exception upgrading the specs file, " + e.toString(), e);
      throw new SpecFileUpgradeException(e.getMessage());
    }

    return result;
  }

  /**
   * The steps run in a fixed order. First the specs model is copied to the output path, then the
   * extractor converts the backup into that path. Spare device-type sheets are removed next, and
   * the specific data is cloned last. Both handler calls run only after the extractor has written
   * the output file. A failed step restores the specs from their backup.
   */
  private SpecUpgradeResult executeUpgrade(SpecInitializeParameters upgradeParameters) throws SpecFileUpgradeException {
    try {
      // A missing config file ends the upgrade without an exception. The result is unsuccessful
      // with an empty path, and nothing has been copied or extracted yet.
      if (specUpgradeFileUtils.isFlexConfigMissing(upgradeParameters.getConfigFilePath())) {
        uabLogger.log(Level.WARNING,
                      "The config file to upgrade the specs is missing.",
                      UserReportGenerator.type.PROGRAM);
        uabLogger.log(Level.INFO,
                      "The specs upgrade will be skipped.",
                      UserReportGenerator.type.PROGRAM);
        return new SpecUpgradeResult(false,"");
      }

      // The output file starts as a copy of the specs model. The extractor then writes to this
      // same path.
      specUpgradeFileUtils.copySpecsTemplateToOutputDir(upgradeParameters.getSpecsModelPath(),
                                                        upgradeParameters.getSpecsToUpgradePath());

      // The handler is chosen by the output file's extension (see getCustomOperationsHandlerName).
      // A handler bean with that name must exist, since the map yields null otherwise and both
      // handler calls below use it.
      ISpecificOperationsHandler specificOperationsHandler = customSpecificOperationsHandlers.get(getCustomOperationsHandlerName(upgradeParameters));
      runFlexExtractor(upgradeParameters);

      // Spare device-type sheets are removed only when sheets are to be preserved.
      if (upgradeParameters.isPreserveSheets()) {
        specificOperationsHandler.removeSpareDeviceTypeSheets(upgradeParameters.getSpecsBackupPath(),
                                                              upgradeParameters.getSpecsToUpgradePath());
      }

      specificOperationsHandler.cloneSpecificData(upgradeParameters);

      return new SpecUpgradeResult(true, upgradeParameters.getSpecsToUpgradePath());
    }
    catch (FlexExtractorProcessException | IOException | SpecFileUpgradeException e) {
      uabLogger.log(Level.SEVERE, "Exception running the spec file upgrade, " + e.toString(), e);
      restoreOriginalSpecs(upgradeParameters.getSpecsToUpgradePath());
      throw new SpecFileUpgradeException(e.getMessage());
    }
  }

  /**
   * The backup is the input and the upgrade target is the output. A conversion plugin is set for
   * each side only when the selector finds one for that file. Otherwise the option stays absent
   * from the parameter map.
   */
  private void runFlexExtractor(SpecInitializeParameters upgradeParameters) throws FlexExtractorProcessException {
    String outputSpecPath = upgradeParameters.getSpecsToUpgradePath();
    EnumMap<CommandLineOptions, String> parameters = new FlexextractorParameterBuilder().withConfigFile(upgradeParameters.getConfigFilePath())
                                                                                        .withInputFile(upgradeParameters.getSpecsBackupPath())
                                                                                        .withOutputFile(outputSpecPath)
                                                                                        .build();
    specConversionPluginSelector.getPluginName(upgradeParameters.getSpecsBackupPath())
                                .ifPresent(pluginName -> {
                                  parameters.put(CommandLineOptions.INPUT_PLUGIN, pluginName);
                                });
    specConversionPluginSelector.getPluginName(outputSpecPath)
                                .ifPresent(pluginName -> {
                                  parameters.put(CommandLineOptions.OUTPUT_PLUGIN, pluginName);
                                });

    flexExtractor.process(parameters);
  }

  /**
   * Restores the original specs file from its backup.
   * 
   * @param specFilePath path of the file to restore
   * @return true if file has been restored, false otherwise.
   */
  public static boolean restoreOriginalSpecs(String specFilePath) {
    // Only IOException is turned into false; other exceptions reach the caller. Like every static
    // method here, this needs the bean instance to exist already.
    try {
      myself.uabLogger.log(Level.FINE, "Restoring the specs file...", UserReportGenerator.type.DATA);
      myself.specUpgradeFileUtils.restoreBackupFile(specFilePath);
      myself.uabLogger.log(Level.FINE, "Specs file restored.", UserReportGenerator.type.DATA);
      return true;
    }
    catch (IOException e) {
      myself.uabLogger.log(Level.SEVERE, "Exception while restoring the specs file: " + e.toString(), UserReportGenerator.type.DATA);
      myself.uabLogger.log(Level.CONFIG, "The original file can't be restored.", UserReportGenerator.type.DATA);
      return false;
    }
  }

  /**
   * Stops the FlexExtractor.
   */
  public static void kill() {
    myself.flexExtractor.kill();
  }

  private UABLogger getUabLogger() {
    return uabLogger;
  }

  private String getCustomOperationsHandlerName(SpecInitializeParameters upgradeParameters) {
    // The extension comes without the dot, so "specs.xlsx" gives "specificOperationsHandler_xlsx".
    // A name with no extension gives "specificOperationsHandler_".
    String specLanguage = FilenameUtils.getExtension(upgradeParameters.getSpecsToUpgradePath());
    return "specificOperationsHandler_" + specLanguage;
  }
}

/*
 * Upgrades a CPC application in two stages: it first hands the whole upgrade to a generic
 * upgrader, then, when asked and when a user resources file is configured and exists, upgrades the
 * static and then the dynamic user resources files. For each of the two, it deletes the old
 * template file, finds the file named in the PLC parameters and runs an UpgradeUserResourcesTask
 * while waiting for its result. It then writes the resulting file path, relative to the
 * application folder, back into the config and saves it. The generic upgrade result is returned
 * unchanged.
 */
package research.ch.cern.unicos.plugins.cpcwizard.upgrade;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.codehaus.plexus.util.StringUtils;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.UpgradeUserResourcesConfig;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.UpgradeUserResourcesTask;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.FileUtils;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.ResourcesUpgrade;
import research.ch.cern.unicos.utilities.upgrade.SpecFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.application.GenericApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.utilities.upgrade.exception.ConfigFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.ResourcesUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;
import research.ch.cern.unicos.wizard.components.fileactions.IFilePathModifierResult;

/**
 * Specific upgrader for Cpc applications.
 */
public class CpcApplicationUpgrader implements IApplicationUpgrader {

  /**
   * Does the config, spec and resources upgrade before any user resources work happens.
   */
  private final IApplicationUpgrader genericApplicationUpgrader;

  /**
   * Called once, with null, before the static and dynamic user resources upgrades start.
   */
  private final Consumer<Void> userResourcesStartCallback;

  /**
   * Not called here directly; it is handed to the config of each UpgradeUserResourcesTask.
   */
  private final Consumer<Void> userResourcesEndCallback;

  /**
   * Parameter names read through getPLCParameter to find the user resources files; each is paired
   * with the node path below that receives the upgraded file's relative path.
   */
  private static final String STATIC_RESOURCES_CONFIG_PATH = "UserResources:FixUserResourcesFile";

  private static final String DYNAMIC_RESOURCES_CONFIG_PATH = "UserResources:UserResourcesFile";

  private static final String STATIC_RESOURCES_NODE_PATH = "/parameters/applicationData/PLCDeclarations/siemensPLC/"
      + "*[name='SiemensSpecificParameters']/*[name='UserResources']/*[name='FixUserResourcesFile']";

  private static final String DYNAMIC_RESOURCES_NODE_PATH = "/parameters/applicationData/PLCDeclarations/siemensPLC/"
      + "*[name='SiemensSpecificParameters']/*[name='UserResources']/*[name='UserResourcesFile']";

  /**
   * Relative to the application folder; the old templates are deleted from here and the task
   * config gets this same folder.
   */
  private static final String USER_RESOURCES_DIRECTORY = "Resources/S7InstanceGenerator/Config/User/";

  private static final UABLogger UABLOGGER = UABLogger.getLogger();

  /**
   * Constructor with the generic application upgrader.
   * 
   * @param genericApplicationUpgrader
   *          The generic application upgrader.
   * @param userResourcesCallback
   *          The callback to be executed when the upgrade of user resources starts.
   * @param userResourcesEndCallback
   *          The callback to be executed when the upgrade of user resources ends.
   */
  public CpcApplicationUpgrader(IApplicationUpgrader genericApplicationUpgrader, Consumer<Void> userResourcesCallback,
      Consumer<Void> userResourcesEndCallback) {
    this.genericApplicationUpgrader = genericApplicationUpgrader;
    this.userResourcesStartCallback = userResourcesCallback;
    this.userResourcesEndCallback = userResourcesEndCallback;
  }

  /**
   * Constructor with the upgraders for each type of file.
   * 
   * @param configFileUpgrade
   *          The configuration file upgrader.
   * @param specFileUpgrade
   *          The Spec file upgrader.
   * @param resourcesUpgrade
   *          The resources upgrader.
   * @param configCallback
   *          A callback to be called before the configuration file upgrade process is started.
   * @param specCallback
   *          A callback to be called before the Spec file upgrade process is started.
   * @param resourcesCallback
   *          A callback to be called before the resource file upgrade process is started.
   * @param userResourcesCallback
   *          A callback to be called before the user resource file upgrade process is started.
   * @param userResourcesEndCallback
   *          A callback to be called after the user resource file upgrade process ends.
   */
  public CpcApplicationUpgrader(IConfigFileUpgrade configFileUpgrade, SpecFileUpgrade specFileUpgrade, ResourcesUpgrade resourcesUpgrade,
      Consumer<Void> configCallback, Consumer<Void> specCallback, Consumer<Void> resourcesCallback,
      Consumer<Void> userResourcesCallback, Consumer<Void> userResourcesEndCallback) {
    // Builds the generic upgrader from the three file upgraders and their callbacks, while the two
    // user resources callbacks stay in this class.
    this(new GenericApplicationUpgrader(configFileUpgrade, specFileUpgrade, resourcesUpgrade, configCallback, specCallback, resourcesCallback),
        userResourcesCallback, userResourcesEndCallback);
  }

  @Override
  public SpecUpgradeResult upgradeApplication(String applicationPath, Supplier<Optional<Resource>> configTemplateProvider, UabResource resources,
      List<research.ch.cern.unicos.resources.Package> additionalPackages, boolean preserveSheets,
      Supplier<Boolean> additionalUpgradesNecessary) throws ResourcesUpgradeException, ConfigFileUpgradeException, SpecFileUpgradeException,
      InterruptedException, ExecutionException, CouldNotSaveSpecsException, CouldNotOpenSpecsException {
    // The generic upgrade runs first, so a failure there throws before any user resources file is
    // touched.
    SpecUpgradeResult result = genericApplicationUpgrader.upgradeApplication(applicationPath, configTemplateProvider, resources, additionalPackages,
        preserveSheets, additionalUpgradesNecessary);
    // The config used for the user resources step comes from CoreManager, not from
    // applicationPath.
    XMLConfigMapper xmlConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    upgradeUserResources(applicationPath, xmlConfigMapper, isUserResourcesUpgradeRequired(additionalUpgradesNecessary, xmlConfigMapper), resources);

    return result;
  }

  private void upgradeUserResources(String applicationPath, XMLConfigMapper xmlConfigMapper, boolean isUserResourcesUpgradeRequired,
      UabResource resources) throws CouldNotOpenSpecsException, SpecFileUpgradeException, CouldNotSaveSpecsException, InterruptedException,
      ExecutionException {
    if (isUserResourcesUpgradeRequired) {
      // A Consumer<Void> can only take null.
      this.userResourcesStartCallback.accept(null);

      // Static resources are upgraded before dynamic ones; an exception in the static step stops
      // the dynamic one from running.
      upgradeUserResources(applicationPath, xmlConfigMapper, STATIC_RESOURCES_CONFIG_PATH, STATIC_RESOURCES_NODE_PATH,
          "StaticUserResources_Template", "Resources/Upgrade/static_user_resources_upgrade.xml", resources);
      upgradeUserResources(applicationPath, xmlConfigMapper, DYNAMIC_RESOURCES_CONFIG_PATH, DYNAMIC_RESOURCES_NODE_PATH,
          "DynamicUserResources_Template", "Resources/Upgrade/dynamic_user_resources_upgrade.xml", resources);
    }
  }

  private void upgradeUserResources(String applicationPath, XMLConfigMapper xmlConfigMapper, String configPath, String xmlNodeXPath,
      String templatePrefix, String upgradeConfigPath, UabResource resources) throws CouldNotOpenSpecsException, SpecFileUpgradeException,
      CouldNotSaveSpecsException, InterruptedException, ExecutionException {
    // With applicationPath "/app" and the static prefix, this is
    // "/app/Resources/S7InstanceGenerator/Config/User/StaticUserResources_Template.xml". If that
    // file cannot be deleted, a warning is logged and the upgrade carries on.
    File oldTemplateFile = new File(applicationPath + File.separator + USER_RESOURCES_DIRECTORY + templatePrefix + ".xml");
    if (oldTemplateFile.exists() && !oldTemplateFile.delete()) {
      UABLOGGER.log(Level.WARNING, "The file could not be deleted: " + oldTemplateFile.getAbsolutePath());
    }

    Optional<File> file = getUserResourcesFile(xmlConfigMapper, configPath);
    // Only a file that exists and has an xml or xlsx extension, in any letter case, is upgraded;
    // "Res.XLSX" passes and "Res.csv" does not.
    Optional<File> existingProperFile = file.filter(File::exists)
        .filter(f -> "xml".equalsIgnoreCase(FileUtils.getFileExtension(f)) || "xlsx".equalsIgnoreCase(FileUtils.getFileExtension(f)));

    if (existingProperFile.isPresent()) {
      UpgradeUserResourcesConfig config = new UpgradeUserResourcesConfig();
      config.setConfigPath(configPath);
      config.setFilePrefix(templatePrefix);
      config.setOriginalFilePath(existingProperFile.get().getAbsolutePath());
      config.setResources(resources);
      config.setUpgradeConfigPath(upgradeConfigPath);
      config.setUserResourcesDirectory(USER_RESOURCES_DIRECTORY);
      config.setUserResourcesUpgradeEndCallback(this.userResourcesEndCallback);

      UpgradeUserResourcesTask upgradeTask = new UpgradeUserResourcesTask(config);
      // The pool has one thread and is shut down right after submit, so the task still runs to the
      // end but the pool takes no more work.
      ExecutorService pool = Executors.newFixedThreadPool(1);
      Future<IFilePathModifierResult> result = pool.submit(upgradeTask);
      pool.shutdown();

      // get() blocks until the task is done, which makes this method synchronous. A failure in the
      // task comes out as ExecutionException, and an interrupt while waiting comes out as
      // InterruptedException.
      String resultFilePath = result.get().getResultFilePath();
      Path filePath = Paths.get(resultFilePath);
      Path application = Paths.get(applicationPath);
      // Application "/app" and result "/app/Resources/S7InstanceGenerator/Config/User/out.xlsx"
      // give "Resources/S7InstanceGenerator/Config/User/out.xlsx". Path.relativize throws
      // IllegalArgumentException when one path is absolute and the other is not.
      String relativePath = application.relativize(filePath).toString();
      xmlConfigMapper.setNodeValue(xmlNodeXPath, relativePath);
      xmlConfigMapper.saveXML();
    } else {
      // A file that is configured but missing or of another type only gets a warning. When no file
      // is configured, nothing is logged.
      file.ifPresent(f -> UABLOGGER.log(Level.WARNING, "The user resources file does not exist: " + f.getAbsolutePath()));
    }
  }

  private Optional<File> getUserResourcesFile(XMLConfigMapper xmlConfigMapper, String configPath) {
    String resourcesFile = xmlConfigMapper.getPLCParameter(configPath);
    // A null or blank parameter gives an empty Optional. Any other value is made absolute through
    // AbsolutePathBuilder before it becomes a File.
    return Optional.ofNullable(resourcesFile).filter(StringUtils::isNotBlank).map(r -> Paths.get(AbsolutePathBuilder.getAbsolutePath(r)).toFile());
  }

  /**
   * The supplier is read again here, after the generic upgrader has already received it. A false
   * value skips every user resources step.
   */
  private boolean isUserResourcesUpgradeRequired(Supplier<Boolean> validApplicationType, XMLConfigMapper xmlConfigMapper) {
    if (validApplicationType.get()) {
      Optional<File> staticResourcesFile = getUserResourcesFile(xmlConfigMapper, STATIC_RESOURCES_CONFIG_PATH);
      Optional<File> dynamicResourcesFile = getUserResourcesFile(xmlConfigMapper, DYNAMIC_RESOURCES_CONFIG_PATH);

      // Here only existence is checked, not the extension, so one existing file is enough to start
      // both passes; each pass then filters its own file again.
      return staticResourcesFile.map(File::exists).orElse(false) || dynamicResourcesFile.map(File::exists).orElse(false);
    }
    return false;
  }
}

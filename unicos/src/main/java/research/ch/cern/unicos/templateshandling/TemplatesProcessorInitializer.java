package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * <p>
 * The idea of this class is to get the path parameters for every plugin and add
 * these folders in a centralized way for both template types as well as the
 * application path.
 * </p>
 * 
 */
@Service
public class TemplatesProcessorInitializer
{
  /**
   * The unique instance of the {@link TemplatesProcessor} class
   */
  private TemplatesProcessor templatesProcessor;

  /**
   * The {@link XMLConfigMapper} is used to read the xmls where the parameters are
   * declared and extract their value
   */
  private XMLConfigMapper config;

  /**
   * The id of the Plugin that has been loaded
   */
  private String pluginId;

  /**
   * The path (section_name:parameter_name) to the common Templates folder
   */
  private static final String SHARED_TEMPLATES_FOLDER_PARAM_PATH = "GeneralData:SharedTemplatesFolder";

  /**
   * The path (section_name:parameter_name) to the plugin folder containing all the needed templates
   */
  private static final String TEMPLATES_FOLDER_PARAM_PATH = "Templates:TemplatesFolder";

  /**
   * The path (section_name:parameter_name) to the User Templates
   * folder, inside the Plugin templates folder
   */
  private static final String USER_TEMPLATES_FOLDER_PARAM_PATH = "Templates:UserTemplatesFolder";

  /**
   * The path (section_name:parameter_name) to the Global Rule
   * folder, inside the Plugin templates folder
   */
  private static final String GLOBAL_RULE_FOLDER_PARAM_PATH = "Templates:GlobalRuleFolder";

  /**
   * The path (section_name:parameter_name) to the Global Rules folder,
   * inside the Plugin templates folder
   */
  private static final String GLOBAL_RULES_FOLDER_PARAM_PATH = "Templates:GlobalRulesFolder";

  /**
   * The predicate to check if an application parameter with the given path exist in the config
   */
  private Predicate<String> applicationParamExistPredicate = (param) -> config.doesApplicationParameterExist(param);

  /**
   * The predicate to check if a plugin parameter with the given path exist in the config
   */
  private Predicate<String> pluginParamExistPredicate = (param) -> config
      .doesTechnicalParameterExist(pluginId + ":" + param);

  /**
   * The predicate to check if the path points to an existing
   * folder
   */
  private Predicate<String> isValidFolderPredicate = (param) -> {
    // The check runs against the string as given, so a relative path is resolved against the
    // process working directory.
    File folder = new File(param);
    return (folder.exists() && folder.isDirectory());
  };

  /**
   * The function to retrieve the path of an application parameter with the given path
   */
  private Function<String, String> applicationParamPathFunction = AbsolutePathBuilder::getApplicationPathParameter;

  /**
   * The function to retrieve the path of an plugin parameter with the given path
   */
  private BiFunction<String, String, String> pluginParamPathFunction = (templatesFolderParam,
      subfolderParam) -> AbsolutePathBuilder.getTechnicalPathParameter(pluginId + ":" + templatesFolderParam)
          + File.separator + config.getTechnicalParameter(pluginId + ":" + subfolderParam);

  /**
   * The consumer to add a system folder containing templates to the
   * {@link TemplatesProcessor}
   */
  private Consumer<File> addSystemPathConsumer = (folder) -> templatesProcessor
      .addSystemPath(folder);

  /**
   * The consumer to add a user templates folder to the {@link TemplatesProcessor}
   */
  private Consumer<File> addUserTemplatesFolderConsumer = (folder) -> templatesProcessor
      .addUserTemplatesFolder(folder);

  /**
   * This methods initializes the class by setting the config, initializing the {@link TemplatesProcessor}
   * instance and adding paths to it. <br>
   * The paths added are:
   * <ul>
   * <li>The shared templates folder</li>
   * <li>The user templates folder, if one has been declared</li>
   * <li>The global rule folder</li>
   * <li>The global rules folder</li>
   * </ul>
   * 
   * @param applicationPath the application path
   * @param pluginId the plugin id
   * @param config the configuration manager
   */
  public void initialize(String applicationPath, String pluginId, XMLConfigMapper config)
  {
    // The lambda fields read templatesProcessor, config and pluginId only when invoked, so these
    // three assignments must come before any add call below; called earlier, the predicates and
    // path functions would see null fields.
    this.templatesProcessor = TemplatesProcessor.getInstance();
    this.config = config;
    // Stored for the plugin lambdas, which prefix every parameter name with this id and a colon,
    // e.g. "myPlugin:Templates:TemplatesFolder".
    this.pluginId = pluginId;

    // Add the shared templates folder to the templates processor
    addFolderToTemplatesProcessor(
        SHARED_TEMPLATES_FOLDER_PARAM_PATH,
        applicationParamExistPredicate,
        applicationParamPathFunction,
        addSystemPathConsumer);
    // Add the user templates folder to the templates processor
    addSubfolderToTemplatesProcessor(
        TEMPLATES_FOLDER_PARAM_PATH,
        USER_TEMPLATES_FOLDER_PARAM_PATH,
        pluginParamExistPredicate,
        pluginParamPathFunction,
        addUserTemplatesFolderConsumer);
    // Add the global rule folder to the templates processor
    addSubfolderToTemplatesProcessor(
        TEMPLATES_FOLDER_PARAM_PATH,
        GLOBAL_RULE_FOLDER_PARAM_PATH,
        pluginParamExistPredicate,
        pluginParamPathFunction,
        addSystemPathConsumer);
    // Add the global rules folder to the templates processor
    addSubfolderToTemplatesProcessor(
        TEMPLATES_FOLDER_PARAM_PATH,
        GLOBAL_RULES_FOLDER_PARAM_PATH,
        pluginParamExistPredicate,
        pluginParamPathFunction,
        addSystemPathConsumer);

    // The application path is set after the folders are registered, so it is set even when none of
    // the four folders could be added.
    templatesProcessor.setApplicationPath(applicationPath);
  }

  /**
   * This method adds a folder to the Templates Processor
   * if the provided parameter exists and points to an existing folder
   * 
   * @param paramName the parameter name that points to the folder
   * @param pathParamExistPredicate the predicate to validate the parameter
   * @param paramPathFunction the function to retrieve the folder path from the parameter
   * @param addPathConsumer the consumer method to add the path to the templates processor
   */
  private void addFolderToTemplatesProcessor(
      String paramName,
      Predicate<String> pathParamExistPredicate,
      Function<String, String> paramPathFunction,
      Consumer<File> addPathConsumer)
  {
    // Existence is tested before the path is resolved so the path function is only applied to a
    // parameter the config declares.
    if (pathParamExistPredicate.test(paramName))
    {
      String folderPath = paramPathFunction.apply(paramName);
      // Only an existing directory is registered; a file or a missing path leaves the templates
      // processor unchanged.
      if (isValidFolderPredicate.test(folderPath))
      {
        // A new File is built from the same string that passed the folder check, so the registered
        // folder is the one validated.
        addPathConsumer.accept(new File(folderPath));
      }
    }
  }

  /**
   * This method adds a subfolder to the Templates Processor
   * if both provided parameters exist and the resulting path points to an existing folder
   * 
   * @param mainParamName the path parameter name that contains the subfolder
   * @param subFolderParamName the sub-path (relative to the main path parameter) to the folder
   * @param subfolderParamExistPredicate the predicate to validate the parameters
   * @param subfolderPathFunction the function to retrieve the subfolder path from the parameters
   * @param addSubfolderPathConsumer the consumer method to add the subfolder to the templates processor
   */
  private void addSubfolderToTemplatesProcessor(
      String mainParamName,
      String subFolderParamName,
      Predicate<String> subfolderParamExistPredicate,
      BiFunction<String, String, String> subfolderPathFunction,
      Consumer<File> addSubfolderPathConsumer)
  {
    // Both parameters are checked under the plugin id, so a declared subfolder is ignored unless
    // the plugin also declares TemplatesFolder; the short-circuit skips the second lookup when the
    // first is missing.
    if (subfolderParamExistPredicate.test(mainParamName) && subfolderParamExistPredicate.test(subFolderParamName))
    {
      // The path is the resolved templates folder, the platform separator, then the raw subfolder
      // value, e.g. "/opt/plugin/templates" and "UserTemplates" give
      // "/opt/plugin/templates/UserTemplates" on Unix. The subfolder value is appended as read
      // from the config, not resolved on its own.
      String subfolderPath = subfolderPathFunction.apply(mainParamName, subFolderParamName);
      // A missing parameter, a path that does not exist or a path to a regular file are all
      // skipped silently; nothing is reported and initialization continues with the next folder.
      if (isValidFolderPredicate.test(subfolderPath))
      {
        // The consumer decides the role of the folder: the user templates folder goes through
        // addUserTemplatesFolder, while both global rule folders are added as system paths like
        // the shared templates folder.
        addSubfolderPathConsumer.accept(new File(subfolderPath));
      }
    }
  }

}

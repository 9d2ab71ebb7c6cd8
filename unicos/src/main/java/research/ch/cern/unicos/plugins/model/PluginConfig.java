package research.ch.cern.unicos.plugins.model;

import java.io.File;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * The folders and prefix every generator reads from its parameters. Subclasses may change the keys
 * of the global, type and user template folders in their constructor; folders end with a separator.
 */
public abstract class PluginConfig {

  /**
   * These three hold parameter keys, not folders. A subclass must change them before
   * loadPluginParameters runs.
   */
  protected String globalTemplatesFolderPath = "Templates:GlobalRulesFolder";

  protected String typeTemplatesFolderPath = "Templates:TypeRulesFolder";

  protected String userTemplatesFolderPath = "Templates:UserTemplatesFolder";

  protected String templatesFolder;

  protected String outputFolder;

  private String templatesPrefix;

  private String globalTemplatesFolder;

  private String typeTemplatesFolder;

  private String userTemplatesFolder;

  /** Reads the templates and output folders, the template folders under them and the prefix. */
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    // Order matters: templatesFolder must be set before the subfolder calls below, which build on
    // it.
    templatesFolder = folder(AbsolutePathBuilder.getTechnicalPathParameter(plugin.getId() + ":Templates:TemplatesFolder"));
    outputFolder = folder(AbsolutePathBuilder.getTechnicalPathParameter(plugin.getId() + ":OutputParameters:OutputFolder"));
    // Not checked, so the prefix may be null when the parameter is missing.
    templatesPrefix = plugin.getPluginParameter("GeneralData:TemplatesPrefix");
    globalTemplatesFolder = subfolder(plugin, globalTemplatesFolderPath);
    typeTemplatesFolder = subfolder(plugin, typeTemplatesFolderPath);
    userTemplatesFolder = subfolder(plugin, userTemplatesFolderPath);
  }

  private String subfolder(AGenerationPlugin plugin, String key) {
    String value = plugin.getPluginParameter(key);
    // The value is relative to the templates folder, e.g. "/t/" + "Global" gives "/t/Global/". The
    // result is null when either part is missing or the value is empty.
    return templatesFolder == null || value == null || value.isEmpty() ? null : folder(templatesFolder + value);
  }

  private static String folder(String path) {
    // Either separator counts as an ending, so "/t/" stays "/t/" and "/t" becomes "/t" +
    // File.separator. A null path stays null.
    return path == null || path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
  }

  /** A parameter of the plug-in that must have a value. */
  protected String getNotEmptyParameter(AGenerationPlugin plugin, String key) throws GenerationException {
    String value = plugin.getPluginParameter(key);
    if (value == null || value.trim().isEmpty()) {
      throw new GenerationException("The parameter " + plugin.getId() + ":" + key + " is not specified.");
    }
    // The trimmed value is returned, not the raw one.
    return value.trim();
  }

  public String getTemplatesFolder() {
    return templatesFolder;
  }

  public String getOutputFolder() {
    return outputFolder;
  }

  public String getTemplatesPrefix() {
    return templatesPrefix;
  }

  public String getGlobalTemplatesFolder() {
    return globalTemplatesFolder;
  }

  public String getTypeTemplatesFolder() {
    return typeTemplatesFolder;
  }

  public String getUserTemplatesFolder() {
    return userTemplatesFolder;
  }
}

/*
 * Holds the WinCC OA generator's settings as plain strings. The constructor sets two inherited key
 * fields for the type and user template folders. After loadPluginParameters runs, the getters
 * return file paths and the encoding; before that they return null.
 */
package research.ch.cern.unicos.plugins.winccoaicg.model;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;

/**
 * Model class to store plug-in specific configuration
 */
@Service
public class WinCCOAConfig extends PluginConfig {

  private String schneiderApplicationGeneralRules;

  private String siemensApplicationGeneralRules;

  private String tiaApplicationGeneralRules;

  private String outputFilePath;

  private String encoding;

  protected WinCCOAConfig() {
    // Both are configuration keys in a colon-separated form, stored in inherited fields.
    typeTemplatesFolderPath = "Templates:DBFile:TypeTemplatesFolder";
    userTemplatesFolderPath = "Templates:DBFile:UserTemplatesFolder";
  }

  @Override
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    // Runs before the lines below, which read the inherited templatesFolder and outputFolder
    // fields.
    super.loadPluginParameters(plugin);

    // Paths are joined by plain concatenation with no separator added, so a folder "T/" and a
    // value "App.xml" give "T/App.xml".
    this.schneiderApplicationGeneralRules =
        templatesFolder + getNotEmptyParameter(plugin, "Templates:DBFile:ApplicationGeneralSchneider");

    this.siemensApplicationGeneralRules =
        templatesFolder + getNotEmptyParameter(plugin, "Templates:DBFile:ApplicationGeneralSiemens");

    this.tiaApplicationGeneralRules =
        templatesFolder + getNotEmptyParameter(plugin, "Templates:DBFile:ApplicationGeneralTia");
    this.outputFilePath =
        outputFolder + getNotEmptyParameter(plugin, "OutputParameters:DBFileName");
    // The encoding is used as read, with no folder prefix.
    this.encoding = getNotEmptyParameter(plugin, "GeneralData:Encoding");
  }

  public String getSchneiderApplicationGeneralRules() {
    return schneiderApplicationGeneralRules;
  }

  public String getSiemensApplicationGeneralRules() {
    return siemensApplicationGeneralRules;
  }

  public String getTiaApplicationGeneralRules() {
    return tiaApplicationGeneralRules;
  }

  public String getOutputFilePath() {
    return outputFilePath;
  }

  public String getEncoding() {
    return encoding;
  }

}

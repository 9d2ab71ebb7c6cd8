/*
 * Turns the plug-in's parameters into ready-to-use switches and file paths. loadPluginParameters
 * must run before any getter; until then flags read false and paths read null. Boolean switches
 * come from Boolean.parseBoolean. Output paths are the inherited outputFolder joined by plain
 * string concatenation with a file name. A file name must be non-empty only when its output is
 * always written or its switch is on. The logic file path is read from another plug-in's technical
 * parameters.
 */
package research.ch.cern.unicos.plugins.ucg.model;

import java.io.File;
import java.util.Objects;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * The parameters of the Unity code generator: {@code GeneralData:{TemplatesPrefix, MasterType,
 * GenerateMultipleFiles}}, {@code Templates:{TemplatesFolder, TypeRulesFolder, GlobalRulesFolder,
 * VersionTemplate}}, {@code GlobalFilesToProcess:{Communication, MappedVariables}},
 * {@code ProcessIOCommissioning:IOCommissioning}, {@code ValidationData:SchemaValidation} and the
 * output files {@code OutputParameters:{OutputCommunicationFile, OutputFile1, OutputFile2,
 * OutputMappedVariablesFile}} in {@code OutputParameters:OutputFolder}.
 */
@Service
public class UnityCodeGeneratorConfig extends PluginConfig {

  /** The IO commissioning file the instance generator base writes into the output folder. */
  private static final String IO_COMMISSIONING_FILE = "IOCommissioning.xml";

  /**
   * These fields keep their Java defaults (false or null) until loadPluginParameters assigns them.
   */
  private boolean validateOutput;
  private boolean generateCommFile;
  private boolean generatedMappedVariables;
  private boolean generateIoCommissioning;
  private boolean generateMultipleFiles;
  private String outputCommFilePath;
  private String outputFilePath1;
  private String outputFilePath2;
  private String outputMappedVariablesFilePath;
  private String versionTemplatePath;
  private String logicFilePath;
  private String masterType;

  /**
   * Stores the keys of the two rule-folder parameters, not folder paths, in the inherited fields.
   * This happens at construction, before any load.
   */
  public UnityCodeGeneratorConfig() {
    globalTemplatesFolderPath = "Templates:GlobalRulesFolder";
    typeTemplatesFolderPath = "Templates:TypeRulesFolder";
  }

  @Override
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    // Runs before the path lines below, which build on the inherited outputFolder and
    // templatesFolder.
    super.loadPluginParameters(plugin);
    // Boolean.parseBoolean is true only for "true" in any letter case. A missing, empty or "yes"
    // value gives false, so an absent switch turns its feature off instead of raising an error.
    validateOutput = flag(plugin, "ValidationData:SchemaValidation");
    generateCommFile = flag(plugin, "GlobalFilesToProcess:Communication");
    generatedMappedVariables = flag(plugin, "GlobalFilesToProcess:MappedVariables");
    generateIoCommissioning = flag(plugin, "ProcessIOCommissioning:IOCommissioning");
    generateMultipleFiles = flag(plugin, "GeneralData:GenerateMultipleFiles");
    // Unlike the file names, this value goes through no emptiness check and is stored as returned.
    masterType = plugin.getPluginParameter("GeneralData:MasterType");
    // Concatenation inserts no separator, so outputFolder must end with its own separator.
    // Example: "Out/" + "X_Comm.XST" gives "Out/X_Comm.XST". With the switch off and no name
    // given, the path is just "Out/".
    outputCommFilePath = outputFolder + file(plugin, "OutputParameters:OutputCommunicationFile", generateCommFile);
    // Both instance files are always required, so an empty name for either stops the load with a
    // GenerationException.
    outputFilePath1 = outputFolder + file(plugin, "OutputParameters:OutputFile1", true);
    outputFilePath2 = outputFolder + file(plugin, "OutputParameters:OutputFile2", true);
    outputMappedVariablesFilePath = outputFolder + file(plugin, "OutputParameters:OutputMappedVariablesFile", generatedMappedVariables);
    versionTemplatePath = templatesFolder + getNotEmptyParameter(plugin, "Templates:VersionTemplate");
    // The logic generator's output file, a variable source of the split files; "" when not configured.
    String logicFolder = AbsolutePathBuilder.getTechnicalPathParameter("UnityLogicGenerator:OutputParameters:OutputFolder");
    String logicFile = plugin.getXMLConfig().getTechnicalParameter("UnityLogicGenerator:OutputParameters:OutputFile");
    // This path is "" if either parameter is missing. new File(parent, child) adds the platform
    // separator itself: "Output" and "X_Logic.XEF" give "Output/X_Logic.XEF" on Unix.
    logicFilePath = logicFolder == null || logicFile == null ? "" : new File(logicFolder, logicFile).getPath();
  }

  /**
   * Shared by all five switches so they all parse the same way.
   */
  private static boolean flag(AGenerationPlugin plugin, String key) {
    return Boolean.parseBoolean(plugin.getPluginParameter(key));
  }

  /**
   * A required name goes through getNotEmptyParameter. An optional one turns null into "" via
   * Objects.toString, so the concatenation never produces "null".
   */
  private String file(AGenerationPlugin plugin, String key, boolean required) throws GenerationException {
    return required ? getNotEmptyParameter(plugin, key) : Objects.toString(plugin.getPluginParameter(key), "");
  }

  public boolean isValidateOutput() {
    return validateOutput;
  }

  public boolean isGenerateCommFile() {
    return generateCommFile;
  }

  public boolean isGeneratedMappedVariables() {
    return generatedMappedVariables;
  }

  public boolean isGenerateIoCommissioning() {
    return generateIoCommissioning;
  }

  public boolean isGenerateMultipleFiles() {
    return generateMultipleFiles;
  }

  public String getOutputCommFilePath() {
    return outputCommFilePath;
  }

  public String getOutputFilePath1() {
    return outputFilePath1;
  }

  public String getOutputFilePath2() {
    return outputFilePath2;
  }

  public String getOutputMappedVariablesFilePath() {
    return outputMappedVariablesFilePath;
  }

  /** The IO commissioning file written when {@code ProcessIOCommissioning:IOCommissioning} is true. */
  public String getCommissioningFilePath() {
    return outputFolder + IO_COMMISSIONING_FILE;
  }

  public String getVersionTemplatePath() {
    return versionTemplatePath;
  }

  public String getLogicFilePath() {
    return logicFilePath;
  }

  /** The device type whose header and footer the instance files take. */
  public String getMasterType() {
    return masterType;
  }
}

package research.ch.cern.unicos.plugins.winccoaicg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.cpc.plugins.AScadaGenerator;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.spec.ReverseIndex;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.winccoaicg.model.WinCCOAConfig;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * This plugin generates the instance configuration for WinCC OA into a single file.
 */
@Named
public class WinCCOAInstanceCodeGenerator extends AScadaGenerator implements IPlugin
{
  /**
   * Plug-in id; it prefixes every technical parameter this class reads, e.g.
   * "WinCCOAInstanceCodeGenerator:UNICOSTypesToProcess".
   */
  public static final String PLUGIN_ID = "WinCCOAInstanceCodeGenerator";

  private static final String APP_CONTEXT = "spring/winccoa-instance-generator.xml";

  @Inject
  private WinCCOAConfig winCCOAConfig;

  private File theOutputDBFile;

  private String theApplicationGeneralGenerationRules;

  private Map<String, Object> theUNICOSTypesToProcess;

  /**
   * Header lines from writeDBHeader(); they are written first in the output file.
   */
  private final List<String> theVectorBufferBegin = new ArrayList<>();

  private final List<String> theVectorBufferPlcDeclarations = new ArrayList<>();

  // buffer for the PLC communication DP types
  private final List<String> theVectorBufferPlcComDeclarations = new ArrayList<>();

  // buffer for all the delete statements
  private final List<String> theVectorBufferDeleteStatements = new ArrayList<>();

  /**
   * Shared processor instance; it is used for the application-general template and for the device
   * type templates.
   */
  private final GenerationProcessor theGenerationProcessor = GenerationProcessor.getInstance();

  private XMLConfigMapper theXMLConfigMapper;

  protected IInstancesFacade theUnicosProject;

  /**
   * Lazily created singleton, filled by getPluginManager(). The check there is unsynchronized, so
   * two threads calling it first at the same time could each load a context.
   */
  private static WinCCOAInstanceCodeGenerator plugin;

  private static final Logger LOGGER = Logger.getLogger(WinCCOAInstanceCodeGenerator.class.getName());

  private ReverseIndex reverseIndex;

  protected WinCCOAInstanceCodeGenerator()
  {
  }

  /**
   * The plugin is a singleton; its Spring context is loaded on first use.
   *
   * @return the plugin instance
   */
  public static WinCCOAInstanceCodeGenerator getPluginManager() {
    if (plugin == null) {
      plugin = loadSpringAppContext(WinCCOAInstanceCodeGenerator.class, APP_CONTEXT);
    }
    return plugin;
  }

  @Override
  protected void reconnectConfiguration() throws GenerationException {
    theXMLConfigMapper = super.getXMLConfig();
    theUnicosProject = super.getUnicosProject();

    // Plug-in parameters must be loaded before the user templates folder, the general rules file
    // and the output settings are read below, because those values come from winCCOAConfig.
    winCCOAConfig.loadPluginParameters(this);
    TemplatesProcessor.getInstance().addSystemPath(new File(winCCOAConfig.getUserTemplatesFolder()));

    setApplicationGeneralGenerationRulesUrl();
    setOutputSettings();

    // The selected device types; generateDBFile() skips generation when none of them is selected.
    theUNICOSTypesToProcess = theXMLConfigMapper.getTechnicalParametersMap(getId() + ":UNICOSTypesToProcess");

    // Rebuilt on every generation, so getRIndex() reflects the project of the current run.
    reverseIndex = new ReverseIndex(getUnicosProject());
  }

  private void setOutputSettings() {
    File outputDir = new File(winCCOAConfig.getOutputFolder());

    // A folder that cannot be created only produces a warning; the later file write is where it
    // fails.
    if (!outputDir.exists() && !outputDir.mkdirs()) {
      writeWarningInUABLog("The output folder could not be created: " + outputDir.getAbsolutePath());
    }

    theOutputDBFile = new File(winCCOAConfig.getOutputFilePath());
  }

  private void setApplicationGeneralGenerationRulesUrl() throws GenerationException
  {
    String theApplicationGenerationRulesPath = "";
    // Any manufacturer other than Schneider or Siemens leaves the path empty. The file check below
    // then fails on the resolved empty path.
    String thePlcManufacturer = getPlcManufacturer();
    if ("SCHNEIDER".equalsIgnoreCase(thePlcManufacturer)) {
      theApplicationGenerationRulesPath = winCCOAConfig.getSchneiderApplicationGeneralRules();
    }
    else if ("SIEMENS".equalsIgnoreCase(thePlcManufacturer)) {
      // Only the first PLC declaration decides between TIA and classic Siemens rules; an empty
      // declaration list throws here.
      if (getXMLConfig().getPLCDeclarations().get(0) instanceof TiaPLC) {
        theApplicationGenerationRulesPath = winCCOAConfig.getTiaApplicationGeneralRules();
      }
      else {
        theApplicationGenerationRulesPath = winCCOAConfig.getSiemensApplicationGeneralRules();
      }
    }

    File file = new File(theApplicationGenerationRulesPath);
    if (!file.exists()) {
      throw new GenerationException("The application general DB rules file does not exist.",
          "Verify the existance of the file: " + file.getAbsolutePath());
    }

    theApplicationGeneralGenerationRules = file.getAbsolutePath();
  }

  /**
   * Unleashes the generation of the DB File for the device types/instances that
   * have been selected for processing.
   *
   * @throws GenerationException in case there was an error while generating
   */
  private int generateDBFile() throws GenerationException {
    if (!areDeviceTypesSelected(theUNICOSTypesToProcess)) {
      writeWarningInUABLog("The instances file will not be generated " + "(no device types selected)");
      // -1 tells generate() that no file was written, so it skips writeGenerationResults().
      return -1;
    }

    String plcManufacturer = getPlcManufacturer();
    // Siemens gets only the config mapper; any other manufacturer is treated as Schneider and also
    // gets the recipe buffer sizes and activation timeout. The cast fails if the memory mapper is
    // not a SchneiderPLCMemoryMapper.
    if ("siemens".equalsIgnoreCase(plcManufacturer)) {
      theGenerationProcessor.processUnicosTemplate(theApplicationGeneralGenerationRules,
          "ApplicationGeneral", new Object[] {theXMLConfigMapper});
    }
    else {
      String headerBufferSize = ((SchneiderPLCMemoryMapper) getPLCMemoryMapper())
          .getRecipeHeaderBufferSize().toString();
      String bufferSize = ((SchneiderPLCMemoryMapper) getPLCMemoryMapper()).getRecipeBufferSize()
          .toString();
      String timeout = theXMLConfigMapper
          .getPLCParameter("RecipeParameters:ActivationTimeout");
      theGenerationProcessor.processUnicosTemplate(theApplicationGeneralGenerationRules,
          "ApplicationGeneral", new Object[] {theXMLConfigMapper, headerBufferSize, bufferSize, timeout});
    }
    setGenerationPercentage(50D);

    String templatesPrefix = theXMLConfigMapper
        .getTechnicalParameter(getId() + ":GeneralData:TemplatesPrefix");
    theGenerationProcessor.processDeviceTypeInstanceTemplates(theUNICOSTypesToProcess, templatesPrefix,
        winCCOAConfig.getTypeTemplatesFolder(), theUnicosProject, this);
    setGenerationPercentage(90D);

    // Templates fill the buffers through the write* callbacks during the steps above, so the file
    // is written only after both template passes.
    return writeOutputDBFile();
  }

  /**
   * Returns the id of the plug-in.
   *
   * @return the id of the plug-in
   */
  public String getId() {
    return PLUGIN_ID;
  }

  /**
   * Dumps all the buffers into the {@link #theOutputDBFile}.
   *
   * @return number of lines dumped into the file
   */
  private int writeOutputDBFile() {
    StringBuilder theTextToWriteToFile = new StringBuilder();

    // Section order in the file: header, then deletes, then PLC declarations, then instances. The
    // PLC communication buffer is not written.
    processBuffer(theVectorBufferBegin, theTextToWriteToFile);
    processBuffer(theVectorBufferDeleteStatements, theTextToWriteToFile);
    processBuffer(theVectorBufferPlcDeclarations, theTextToWriteToFile);
    processBuffer(theVectorBufferInstances, theTextToWriteToFile);

    // The previous output is backed up before it is overwritten.
    createBackupFile(theOutputDBFile.getAbsolutePath());

    return WriteOutputFile.WriteFile(theOutputDBFile.getAbsolutePath(),
        theTextToWriteToFile.toString(), winCCOAConfig.getEncoding());
  }

  private void clearBuffers() {
    theVectorBufferBegin.clear();
    theVectorBufferDeleteStatements.clear();
    theVectorBufferPlcDeclarations.clear();
    theVectorBufferPlcComDeclarations.clear();
    theVectorBufferInstances.clear();
  }

  /**
   * Gets the absolute path of the generated DB file.
   *
   * @return The absolute path of the generated DB file.
   */
  @Override
  public String getDBTargetLocation() {
    return theOutputDBFile.getAbsolutePath();
  }

  /**
   * The plug-in itself provides methods which can be used in expressions
   * executed
   * to manipulate the buffered data.
   */
  @Override
  public void writeDBHeader(String theText) {
    theVectorBufferBegin.add(theText);
  }

  @Override
  public void writePlcDeclaration(String thePlcDeclaration) {
    // insertComment runs before each entry, so the comment lands above the declaration it belongs
    // to.
    insertComment(theVectorBufferPlcDeclarations);
    theVectorBufferPlcDeclarations.add(thePlcDeclaration);
  }

  @Override
  public void writeDeleteStatement(String theDeleteStatement) {
    insertComment(theVectorBufferDeleteStatements);
    theVectorBufferDeleteStatements.add(theDeleteStatement);
  }

  /**
   * This is actually the entry point of a generation.
   * It is the method to use to trigger the generation actions.
   *
   * @throws GenerationException if there was any error during generation
   */
  @Override
  protected void generate() throws GenerationException {
    // Buffers are cleared before configuration is reloaded, so nothing from an earlier run leaks
    // into this file.
    super.initialize(true);
    clearBuffers();
    reconnectConfiguration();
    // An absent encoding becomes an empty Optional rather than null.
    fileBuffers.setPreDefinedDefaultEncoding(Optional.ofNullable(winCCOAConfig.getEncoding()));
    try {
      super.createPLCMemoryMapper();
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception creating the PLC memory mapper", e);
      // Only the message is kept; the stack trace goes to the log on the line above.
      throw new GenerationException(e.getMessage());
    }
    GenerationLogWriter.write(resourcesVersion, theUNICOSTypesToProcess, null);
    setGenerationPercentage(45D);

    int totalLinesDumped = generateDBFile();
    setGenerationPercentage(95D);

    // Buffers are freed once the file is written, before the post-process template runs.
    clearBuffers();
    executePostProcessTemplate();

    // Results are written only when a file was produced; 0 lines still counts as produced.
    if (totalLinesDumped >= 0) {
      super.writeGenerationResults(theOutputDBFile.getParentFile().getAbsolutePath());
    }
    setGenerationPercentage(100D);
  }

  // #########################################################################
  // ############################# API METHODS ###############################
  // #########################################################################

  /**
   * Read application parameters
   */

  @Deprecated
  public String getApplicationInfo(final String parameterName)
  {
    return theXMLConfigMapper.getApplicationParameter(parameterName);
  }

  /** Returns the expert name linked to the device that is passed as parameter */
  @Deprecated
  public String getLinkedExpertName(final String theName, final String theDeviceListLocation)
  {
    // Returns the name unchanged when no instance matches it or when its expert name is blank;
    // trim() assumes the attribute is non-null.
    IDeviceInstance instance = theUnicosProject.findInstanceByName(theDeviceListLocation, theName);

    if (instance == null) {
      return theName;
    }

    String expertName = instance.getAttributeData("DeviceIdentification:Expert Name").trim();
    return "".equals(expertName) ? theName : expertName;
  }

  /**
   * Returns a string obtained by concatenation of the first parameter and
   * the second parameter,
   * separated by a comma, except if the second parameter is empty. In that case
   * it returns the first parameter.
   */
  public String appendLinkedDevice(final String theList, final String theDevice)
  {
    // Only the empty string is skipped; a null device would be appended as "null". Example:
    // ("A","B") gives "A,B", ("A","") gives "A".
    if (!"".equals(theDevice)) {
      return theList + "," + theDevice;
    }
    return theList;
  }

  /**
   * Get the {@link ReverseIndex} of {@link #theUnicosProject}
   *
   * @return the unicos project {@link ReverseIndex}
   */
  public ReverseIndex getRIndex() {
    return reverseIndex;
  }

}

package research.ch.cern.unicos.plugins.s7cg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.jxpath.ri.model.NodePointer;
import org.springframework.util.StringUtils;

import research.ch.cern.unicos.cpc.interfaces.IS7SymbolTemplate;
import research.ch.cern.unicos.cpc.plugins.AInstanceGenerator;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.siemens.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.siemens.formatters.SclCodeFormatter;
import research.ch.cern.unicos.cpc.utilities.symbols.SiemensSymbolSorter;
import research.ch.cern.unicos.parametershandling.SiemensPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;

/**
 * The S7CodeGenerator is the responsible for generating PLC logic.
 * <p>Extends: AInstanceGenerator</p>
 * <p>Implements: IS7SymbolTemplate</p>
 */
@Named
public final class S7CodeGenerator extends AInstanceGenerator implements IS7SymbolTemplate
{
  /**
   * The name of the plugin
   */
  public static final String PLUGIN_ID = "S7CodeGenerator";

  /**
   * The relative path of the Context XML file.
   */
  private static final String APP_CONTEXT = "spring/s7-code-generator.xml";

  /**
   * Method: Instance of the class for UNICOS Framework.
   */
  private static S7CodeGenerator plugin;

  /**
   * Method: Instance of the logger for UNICOS Framework.
   */
  private static final Logger LOGGER = Logger.getLogger(S7CodeGenerator.class.getName());

  private SiemensPLCMemoryMapper theMemoryMapper;

  @Inject
  private IDeviceTypeFactory deviceTypeDefinitions;

  @Inject
  private SclCodeFormatter formatter;

  private final SiemensSymbolSorter siemensSymbolSorter = new SiemensSymbolSorter();

  /**
   * Creates a S7 COde Generator instance
   * @return a S7 Code Generator
   */
  public static IPlugin getPluginManager()
  {
    // The instance is created from the Spring context on the first call, and every later call
    // returns the same object.
    if (plugin == null)
    {
      plugin = loadSpringAppContext(S7CodeGenerator.class, APP_CONTEXT);
    }
    return plugin;
  }

  @Override
  public String getId()
  {
    // This returns "S7CodeGenerator", the same value as PLUGIN_ID. It is also passed to the memory
    // mapper.
    return this.getClass().getSimpleName();
  }

  /**
   * Initializes the most important information for the S7 code generation
   *
   * @throws GenerationException if an unhandled error is thrown
   */
  @Override
  protected void initialize() throws GenerationException
  {
    // The memory mapper below is rebuilt on every call, replacing the one from any earlier
    // generation.
    super.initialize(true);

    try
    {
      this.theMemoryMapper = new SiemensPLCMemoryMapper(getUnicosProject(), getId());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      String outputMessage = "Exception in the initialization of the SiemensPLCMemoryMapper: " + e.getMessage();
      LOGGER.log(Level.SEVERE, outputMessage, e);
      // Only the message is carried forward. The original exception appears only in the log and in
      // the printed stack trace.
      throw new GenerationException(outputMessage);
    }
  }

  /**
   * The S7 code generation has following steps: - Initialize the generation - Generate all the Symbols -
   * Process the different DeviceTypes - Process the Global Files
   *
   * @throws GenerationException if an unhandled error is thrown
   */
  @Override
  protected void generate() throws GenerationException
  {
    long start = System.currentTimeMillis();

    // initialize the generation:
    initialize();

    // Generate instance specific files
    try
    {
      // initialize() has already built the memory mapper that generateSymbols and the address
      // lookups depend on. If it fails, the exception leaves generate before this block runs.
      setGenerationPercentage(45);
      // Create the symbol file
      generateSymbols();
 
      setGenerationPercentage(50);
      processUnicosTypes();
 
      setGenerationPercentage(90);
      processGlobalFiles();
      processRecipeBuffers();
      generateIOCommissioningFile();
      setGenerationPercentage(95);      
      executePostProcessTemplate();

    }
    catch (SecurityException | IllegalArgumentException | NullPointerException e)
    {
      // These runtime failures are reported to the user log as program errors and are not
      // rethrown.
      String msg = "An unexpected error occurred:" + e.getMessage();
      LOGGER.log(Level.SEVERE, msg, e);
      writeInUABLog(Level.SEVERE, msg, UserReportGenerator.type.PROGRAM);
    }
    catch (Exception e)
    {
      // Other failures are also only reported. In both cases generate returns normally and the
      // files buffered so far are still flushed below.
      String msg = "An error occurred in the Jython dialog : " + e.getMessage();
      LOGGER.log(Level.SEVERE, msg, e);
      writeErrorWithStackTrace(msg, e);
    }

    // write the generation info:    
    writeOutputFiles();   
    
    // Integer division reports whole seconds, so a run shorter than one second prints 0.
    System.out.println("Execution time: " + (System.currentTimeMillis() - start) / 1000 + " seconds.");
  }

  /**
   * Flushes the contents of fileBuffers to their corresponding generated files.
   */
  protected void writeOutputFiles()
  {
    writeInfoInUABLog("Writing generated files.");
    // Every buffered file is written with the windows-1252 encoding.
    this.fileBuffers.flushBuffers("windows-1252");
    writeGenerationResultsHeader();
    writeGenerationResultsInstanceNumber();
  }

  /**
   * Process all the UNICOS types using the Jython template.
   * 
   * @throws Exception if an error occurs
   */
  private void processUnicosTypes() throws Exception
  {
    Map<String, Object> unicosTypesToProcess = getPluginParameterMap("UNICOSTypesToProcess");

    GenerationProcessor.getInstance().processDeviceTypeInstanceTemplates(unicosTypesToProcess, getPluginParameter("GeneralData:TemplatesPrefix"), getPluginConfigPath("Templates:TemplatesFolder", "Templates:TypeRuleFolder"), getUnicosProject(), this);
  }

  /**
   * Process all global files using the Jython template.
   * 
   * @throws GenerationException if an error is raised in the parameter parsing
   */
  private void processGlobalFiles() throws GenerationException
  {
    Map<String, Object> globalTypeMap = plugin.getPluginParameterMap("GlobalFilesToProcess");
    String globalFilesScope = super.getPluginParameter("GeneralData:GlobalFilesGenerationScope");
    // Global files apply to all types when the scope is null or empty, or when it starts with "all
    // " followed by a space, compared in lower case.
    boolean generateForAllTypes = StringUtils.isEmpty(globalFilesScope) || globalFilesScope.toLowerCase().startsWith("all ");

    for (String fileToProcess : globalTypeMap.keySet())
    {
      // Only the value "false", in any case, skips a template. Any other value causes it to be
      // processed.
      if ("false".equalsIgnoreCase(globalTypeMap.get(fileToProcess).toString()))
      {
        String message = "The global template \"%s\" is not used for this generation (user decision).";
        writeWarningInUABLog(String.format(message, fileToProcess));
        continue;
      }

      // The template file name is built from the key. For example, a key "X" resolves to
      // "S7Inst_X_Template.py" in the global rule folder.
      GenerationProcessor.getInstance()
          .processUnicosTemplate(getPluginConfigPath("Templates:TemplatesFolder", "Templates:GlobalRuleFolder") + "S7Inst_" + fileToProcess + "_Template.py", fileToProcess, getUnicosProject(), config,
              generateForAllTypes);
    }
  }

  /**
   * Processes the Recipe Buffers Jython template when the generation of the buffers is enabled.
   * 
   * @throws Exception if an error occurs
   */
  private void processRecipeBuffers() throws Exception
  {
    if (Boolean.parseBoolean(config.getPLCParameter("RecipeParameters:GenerateBuffers")))
    {
      // execute the recipe buffer template
      writeInfoInUABLog("Processing the Jython script of the Recipe Buffers");
      GenerationProcessor.getInstance().processUnicosTemplate(getPluginConfigPath("Templates:TemplatesFolder", "RecipeGenerationRules:RecipeBuffer"), "RecipeBuffer", getUnicosProject(), config);
    }
  }

  /**
   * Generates the IO Commissioning file (IOCommissioning.xml) used for the PLC Integration. Different generation rules
   * can be applied by selecting different rules by the user.
   * 
   * @throws GenerationException if an unhandled error is thrown
   */
  protected void generateIOCommissioningFile() throws GenerationException
  {
    // The step runs only when the parameter is exactly "true", ignoring case. A null or any other
    // value skips it.
    if (!Boolean.parseBoolean(plugin.getPluginParameter("ProcessIOCommissioning:IOCommissioning")))
    {
      return;
    }

    // Get the IO commissioning file path
    String templatePath = AbsolutePathBuilder.getApplicationPathParameter("IOCommissioning:CommissioningRules");
    File templateFile = new File(templatePath);
    // A missing rules file is reported to the user log and the rest of the generation carries on.
    if (!templateFile.exists())
    {
      writeErrorInUABLog("Unable to find the IO Commissioning file: " + templatePath);
      writeConfigInUABLog("Check that the resource file exists.");
      return;
    }

    // execute the IO commissioning template
    writeInfoInUABLog("Processing the Jython script of the IOCommissioning file");
    GenerationProcessor.getInstance().processUnicosTemplate(templateFile, "IOCommissioning", getUnicosProject());
  }

  /**
   * Writes and IO Commissioning information inside the relative output file
   *
   * @param data additional IO Commissioning information to write
   */
  public void writeCommissioningInfo(String data)
  {
    this.writeInstanceInfo("IOCommissioning.xml", data);
  }

  /**
   * Generates the sorted symbol file.
   */
  public void generateSymbols()
  {
    // Symbols are written only when ProcessSymbols:Symbols parses as true.
    if (!Boolean.parseBoolean(plugin.getPluginParameter("ProcessSymbols:Symbols")))
    {
      return;
    }
  
    // Each resource is written as its own entry in Symbol.sdf, in the order given by
    // compareSymbols.
    theMemoryMapper.getResources().stream()
            .map(Object::toString)
            .sorted(siemensSymbolSorter::compareSymbols)
            .forEach(resource -> this.fileBuffers.writeInstanceInfo("Symbol.sdf", resource));
    writeInUABLog("Symbol.sdf has already created");
  }
  
  /**
   * Method: getResourceAddress(String) from the jython
   *
   * @param resource the device instance element to look for
   * @return the address of the resource
   */
  public String getResourceAddress(String resource)
  {
    return theMemoryMapper.getResourceAddress(resource);
  }
  
  /**
   * Method: getAddress(String) from the jython
   *
   * @param nameResource the device instance element to look for.
   * @return the address if it could be calculated, -1 on errors
   */
  public int getAddress(String nameResource)
  {
    // -1 is returned for any failure in the lookup, and the failure is logged only at INFO level.
    int result = -1;
    try
    {
      result = theMemoryMapper.getDBAddress(nameResource);
    }
    catch (Exception e)
    {
      // The check skips building the message string when INFO logging is disabled.
      if (LOGGER.isLoggable(Level.INFO))
      {
        LOGGER.log(Level.INFO, "Could not get the address for the resource: " + nameResource, e);
      }
    }
    return result;
  }

  /**
   * Used to write additional information in a PLC database instance
   *
   * @param theText the value to write
   */
  public void writeInstanceInfo(final String theText)
  {
    this.fileBuffers.writeInstanceInfo("file", theText);
  }

  /**
   * Returns an object which could be used to get information about the absolute memory addresses of the devices
   * elements.
   *
   * @return A memory mapper for the current project.
   */
  public IPLCMemoryMapper getPLCMemoryMapper()
  {
    return this.theMemoryMapper;
  }

  /**
   * It converts a Device element, of a given Device Instance, to an absolute memory address.
   *
   * @param deviceElement A device element can have a DPE name or frontEnd element or value of the system alarm. The
   * element should always have this form: LHC.WIC.125.FV:CO (A string that identifies the device element).
   *
   * @return the absolute address, or null if it could not be computed.
   */
  public String computeAddress(String deviceElement)
  {
    // Only CouldNotGetPLCAddressException is handled here, by returning null and reporting it to
    // the user log. Other exceptions reach the caller.
    String theAddress = null;
    try
    {
      theAddress = getPLCMemoryMapper().computeAddress(deviceElement);
    }
    catch (CouldNotGetPLCAddressException e)
    {
      String message = "Error in the addresses calculation: " + e.getMessage();
      writeErrorInUABLog(message);
      writeConfigInUABLog("Please check the configuration of the variables address mapping algorithm.");
      LOGGER.log(Level.SEVERE, message, e);
    }

    return theAddress;
  }

  /**
   * Method: get_instances_FI(string) in the jython.
   *
   * @param deviceType the device type where to look for Fast Interlock instances
   *
   * @return set with the found instances
   */
  public static LinkedHashSet<IDeviceInstance> get_instances_FI(String deviceType)
  {
    return S7Functions.get_instances_FI(deviceType);
  }

  /**
   * Method: s7db_id(String, String) in the Jython.
   *
   * @param name the instance name
   * @param deviceTypes the device type of the instance
   * 
   * @return the same value that was set in 'instance_name' parameter
   * 
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_id(String name, String deviceTypes) throws Exception
  {
    return S7Functions.s7db_id(getUnicosProject(), name, deviceTypes);
  }

  /**
   * Method: s7db_id(String, String, boolean) in the jython
   *
   * @param name the device instance name
   * @param deviceTypes the device type of the instance
   * @param isDBSimpleRequested boolean to discriminate between a simple DB or a DB with the same name of the instance
   *
   * @return the same name of the instance simple db parameter is set to true or if false the original instance name
   *
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_id(String name, String deviceTypes, boolean isDBSimpleRequested) throws Exception
  {
    return S7Functions.s7db_id(getUnicosProject(), name, deviceTypes, isDBSimpleRequested);
  }

  /**
   * Method: s7db_id(String) in the jython
   *
   * @param name the device instance name
   * 
   * @return the same value that was set in 'instance_name' parameter
   * 
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_id(String name) throws Exception
  {
    return S7Functions.s7db_id(getUnicosProject(), name);
  }

  /**
   * Method: s7db_id(String, boolean) in the jython
   *
   * @param name the device instance name
   * @param isDBSimpleRequested boolean to decide which format of all the supported has to be returned
   * 
   * @return device instance main data block formatted string
   * 
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_id(String name, boolean isDBSimpleRequested) throws Exception
  {
    return S7Functions.s7db_id(getUnicosProject(), name, isDBSimpleRequested);
  }

  /**
   * Method: s7db_id(IDeviceInstance, boolean) in the Jython.
   *
   * @param instance the device instance object
   * @param isDBSimpleRequested whether the output should be without quadruple quotes around the data block name
   *
   * @return a formatted name of the instance data block
   * 
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_id(IDeviceInstance instance, boolean isDBSimpleRequested) throws Exception
  {
    return S7Functions.s7db_id(instance, isDBSimpleRequested);
  }

  /**
   * Method: s7db_ref(String, String) in the jython
   *
   * @param name the device instance name
   * @param deviceTypes the device type of the instance
   * 
   * @return an device instance formatted string
   * 
   * @throws Exception if a execution error appears
   */
  @Override
  public String s7db_ref(String name, String deviceTypes) throws Exception
  {
    // The result is the data block id from s7db_id(name, deviceTypes) followed directly by the
    // instance name.
    return s7db_id(name, deviceTypes) + name;
  }

  /**
   * Method: getPLCequivalencePrimitiveType(String) in the Jython.
   *
   * @param attributePrimitiveType primitive type
   *
   * @return equivalent primitive type
   */
  public String getPLCequivalencePrimitiveType(String attributePrimitiveType)
  {
	return getApplicationParameter("SiemensSpecificParameters:PLCEquivalence:" + attributePrimitiveType);
  }

  /**
   * Method: getTargetDeviceInformationParam(String, String) in the Jython.
   *
   * @param parameterName the parameter name whose data is needed
   * @param typeName the device type
   *
   * @return Siemens specific information
   */
  public String getTargetDeviceInformationParam(String parameterName, String typeName)
  {
    return S7Functions.getTargetDeviceInformationParam(parameterName, typeName);
  }

  /**
   * Method: getTypeMemorySize(String) in the jython.
   *
   * @param attributePrimitiveType primitive type
   *
   * @return memory size
   */
  public String getTypeMemorySize(String attributePrimitiveType)
  {
    // the variable sizes and equivalences are the same in all the PLC configurations,
    // hence it is enough to get the first PLC declaration
    List<SiemensPLC> siemensDeclarations = config.getSiemensPLCDeclarations();
    // At least one Siemens PLC declaration must exist, otherwise get(0) throws.
    String thePLCName = siemensDeclarations.get(0).getName();
    return getApplicationParameter(thePLCName + ":SiemensSpecificParameters:TypeMemorySize:" + attributePrimitiveType);
  }

  /**
   * Method: getGroupMaxNb in the jython
   *
   * @return the maximum number of group
   * @throws GenerationException if an error occurs in the attribute's parser
   */
  public int getGroupMaxNb() throws GenerationException
  {
    List<IDeviceInstance> pidInstances = getUnicosProject().getDeviceType("Controller").getAllDeviceTypeInstances();
    int pidNb = pidInstances.size();
    float maxNbGroup = 10.0f;
    // Allowed group size is pidNb / 10 rounded half up, plus one. For example, 25 controllers give
    // floor(2.5 + 0.5) + 1 = 4, and 3 controllers give floor(0.3 + 0.5) + 1 = 1.
    int maxNbComp = (int) (Math.floor(pidNb / maxNbGroup + 0.5) + 1);

    List<String> cycles = new ArrayList<String>();
    for (IDeviceInstance instance : pidInstances)
    {
      String pidCycles = instance.getAttributeData("FEDeviceParameters:Controller Parameters:PID Cycle (s)");
      if (StringUtils.isEmpty(pidCycles))
      {
        throw new GenerationException("PID group is not assigned.");
      }
      cycles.add(pidCycles);
    }
    // The cycles are sorted as strings, so equal cycle values end up next to each other. Only
    // equality matters below, so the fact that "10" sorts before "2" does not change the count.
    Collections.sort(cycles);
    // With no Controller instances the list is empty and get(0) throws IndexOutOfBoundsException.
    String prevCycle = cycles.get(0);

    int groupMaxNb = 0;
    int amount = 1;
    // amount counts the members of the open group. A new group starts when the cycle changes or
    // the open group would exceed maxNbComp.
    for (int i = 1; i < cycles.size(); i++)
    {
      amount++;
      String currentCycle = cycles.get(i);
      if ((amount > maxNbComp) || !currentCycle.equals(prevCycle))
      {
        amount = 1;
        groupMaxNb++;
      }
      prevCycle = currentCycle;
    }
    // This adds the last open group, which the loop never counts. For example, cycles "0.1",
    // "0.1", "0.5" with maxNbComp 1 close two groups in the loop, giving 3.
    groupMaxNb = groupMaxNb + 1;
    return groupMaxNb;
  }

  /**
   * Method: getSumNbStatusTable in the jython
   *
   * @return Integer the number of status tables
   *
   * @throws GenerationException if an error occurs in the attribute's parser
   */
  public Integer getSumNbStatusTable() throws GenerationException
  {
    int numStatusTables = 0;

    // Boolean.parseBoolean yields false for null or any value other than "true", so a missing
    // parameter adds no recipe tables.
    if (Boolean.parseBoolean(config.getPLCParameter("RecipeParameters:GenerateBuffers")))
    {
      // The header buffer takes 4 bytes per entry plus 2. For example, a size of 100 gives 402
      // bytes, and ceil(402 / 200.0) gives 3 tables.
      int sizeTable = Integer.parseInt(config.getPLCParameter("RecipeParameters:HeaderBufferSize")) * 4 + 2;
      numStatusTables += (int) Math.ceil(sizeTable / 200.0);
    }

    // amount_FI is always 0 if the device type is not fast interlock
    for (IDeviceType deviceType : getUnicosProject().getAllDeviceTypes())
    {
      // instancesAmount is a double so that the divisions by 200 below are floating point and
      // Math.ceil rounds up. For example, 45 instances times 10 bytes is 450 / 200 = 2.25, which
      // gives 3 tables. With int operands it would truncate to 2.
      double instancesAmount = deviceType.getAllDeviceTypeInstances().size();
      String deviceTypeName = deviceType.getDeviceTypeName();
      boolean isFastInterlock = Boolean.parseBoolean(S7Functions.getTargetDeviceInformationParam("FastInterlock", deviceTypeName));
      double instancesAmount_FI = 0;
      if (isFastInterlock)
      {
        instancesAmount_FI = S7Functions.get_instances_FI(deviceTypeName).size();
        // Fast interlock instances are removed from the normal count so that they get their own
        // status tables below, rounded up separately.
        instancesAmount -= instancesAmount_FI;
      }

      // initialize the local variables
      int binSize = getDeviceCommSize(deviceType.getDeviceTypeName(), "BIN");
      int anaSize = getDeviceCommSize(deviceType.getDeviceTypeName(), "ANA");

      // 200 is the maximum communication packet size
      numStatusTables += (int) Math.ceil((instancesAmount * binSize) / 200);
      numStatusTables += (int) Math.ceil((instancesAmount * anaSize) / 200);

      // Fast interlocks
      numStatusTables += (int) Math.ceil((instancesAmount_FI * binSize) / 200);
      numStatusTables += (int) Math.ceil((instancesAmount_FI * anaSize) / 200);
    }

    return numStatusTables;
  }

  /**
   * Method: getDeviceCommSize(String, String) in the jython
   *
   * @param deviceTypeName the name of device type to parse
   * @param type BIN or ANA
   *
   * @return the communicated size in bytes
   * 
   * @throws GenerationException when exception triggered by parser methods
   */
  public int getDeviceCommSize(String deviceTypeName, String type) throws GenerationException
  {
    int size = 0;
    String xpath;

    // BIN counts communicated event attributes and ANA counts communicated non-event attributes.
    // The type name is matched without regard to case.
    if (type.equalsIgnoreCase("BIN"))
    {
      // bin attributes
      xpath = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true']";
    }
    else if (type.equalsIgnoreCase("ANA"))
    {
      // ana attributes
      xpath = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true']";
    }
    else
    {
      // Any type other than BIN or ANA is rejected before the device type is looked up.
      throw new GenerationException("getDeviceCommSize: unknown type " + type);
    }

    IUNICOSMetaModel dtd = null;
    try
    {
      // A missing definition is rethrown as GenerationException carrying only the message.
      dtd = deviceTypeDefinitions.getDeviceType(deviceTypeName);
    }
    catch (BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException e)
    {
      throw new GenerationException(e.getMessage());
    }
    Iterator<NodePointer> iterator = dtd.getContext().iteratePointers(xpath);

    while (iterator.hasNext())
    {
      // Every attribute's primitive type must have a numeric TypeMemorySize entry. Otherwise
      // Integer.parseInt throws NumberFormatException.
      AttributeType attribute = (AttributeType) iterator.next().getNode();
      // size = sum of the memory sizes (bytes)
      size = size + Integer.parseInt(getTypeMemorySize(attribute.getPrimitiveType()));
    }
    // The result is 0 when no attribute matches the xpath.
    return size;
  }
}

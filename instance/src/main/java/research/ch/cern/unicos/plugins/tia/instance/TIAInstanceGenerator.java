/*
 * Generates Siemens TIA Portal instance sources for a UNICOS project and acts as a plugin
 * singleton loaded from a Spring context. generate() builds the PLC memory mapper, loads the
 * plugin parameters, then runs the steps in a fixed order: simple DB declarations, per-type
 * instance templates, global templates, recipe buffers, the I/O commissioning script and the
 * post-process template. Output buffers are flushed after these steps, whether or not one of them
 * failed. The generator passes itself to the type template processor, so its public helpers are
 * available to those templates. These helpers cover quoted DB identifiers, status-table counts,
 * PID group counts and resource addresses. The memory mapper is set in initialize(), the group
 * assigner in processUnicosTypes(), and the DB buffer is cleared at the end of each run.
 */
package research.ch.cern.unicos.plugins.tia.instance;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.jxpath.ri.model.NodePointer;
import org.python.google.common.base.Joiner;
import org.springframework.util.StringUtils;

import research.ch.cern.unicos.cpc.interfaces.IS7SymbolTemplate;
import research.ch.cern.unicos.cpc.plugins.AInstanceGenerator;
import research.ch.cern.unicos.cpc.utilities.siemens.GroupAssigner;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.siemens.formatters.SclCodeFormatter;
import research.ch.cern.unicos.cpc.utilities.tia.TIAPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.tia.TiaSymbolResource;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.plugins.tia.instance.model.TiaInstanceConfig;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.WriteOutputFile;

/**
 * TIAInstanceGenerator class.
 *
 * <p>
 * This is the plugin implementation for the Siemens TIA Portal instances generation. Main method is generate().
 * </p>
 *
 */
@Named
@SuppressWarnings({"all", "deprecation"})
public class TIAInstanceGenerator extends AInstanceGenerator implements IS7SymbolTemplate {

  /** Instance of the logger. */
  private static final Logger LOGGER = Logger.getLogger(TIAInstanceGenerator.class.getName());

  /** Plugin ID. */
  public static final String PLUGIN_ID = "TIAInstanceGenerator";

  /** Module bean xml file */
  private static final String APP_CONTEXT = "spring/tia-instance-generator.xml";

  // Class Level Declaration
  private TIAPLCMemoryMapper theMemoryMapper;
  // Created only in processUnicosTypes(), so getGroup() and getTsamp() work only once that step
  // has run in the current generation.
  private GroupAssigner groupAssigner;

  // Supplies the device type definitions whose attribute families getDeviceCommSize() queries with
  // XPath.
  @Inject
  private IDeviceTypeFactory deviceTypeDefinitions;

  @Inject
  private SclCodeFormatter sclFormatter;

  // Cached instance returned by getPluginManager(), created from the Spring context on first
  // request.
  private static TIAInstanceGenerator plugin;

  /** Buffer of the simple DB declarations. */
  private final List<String> theVectorBufferDB = new ArrayList<>();

  // Filled by loadPluginParameters() at the start of generate(); every processing step reads its
  // flags and paths from here.
  @Inject
  private TiaInstanceConfig pluginConfig;

  /**
   * Gets the single instance of the class.
   *
   * @return single instance of the class
   */
  public static TIAInstanceGenerator getPluginManager() {
    // The Spring context is loaded only on the first call; later calls return the same bean.
    if (plugin == null) {
      plugin = loadSpringAppContext(TIAInstanceGenerator.class, APP_CONTEXT);
    }

    return plugin;
  }

  /** {@inheritDoc} */
  @Override
  public String getId() {
    return TIAInstanceGenerator.PLUGIN_ID;
  }

  /** {@inheritDoc} */
  @Override
  protected void initialize() throws GenerationException {
    super.initialize(true);
    // Runs after the base initialization, on every generate() call, before any template can use
    // the S7 helper functions.
    S7Functions.initialize();

    try {
      // The mapper is rebuilt on each run from the current project; any failure is turned into a
      // GenerationException, so generate() stops before loading parameters.
      this.theMemoryMapper = new TIAPLCMemoryMapper(this.getUnicosProject(), this.getId());
    } catch (Exception e) {
      e.printStackTrace();
      String message = "Exception in the initialization of the TIAPLCMemoryMapper: " + e.getMessage();
      LOGGER.log(Level.SEVERE, message, e);
      throw new GenerationException(message);
    }

  }

  /** {@inheritDoc} */
  @Override
  protected void generate() throws GenerationException {
    long start = System.currentTimeMillis();

    // Must come first, because processDBs() reads resources from the memory mapper created here.
    this.initialize();

    // Loaded before the steps below, since each of them checks a pluginConfig flag or path.
    this.pluginConfig.loadPluginParameters(this);
    GenerationLogWriter.write(this.resourcesVersion, pluginConfig.getTypesToProcess(), null);

    // The order matters: groupAssigner is created in processUnicosTypes(), and later templates may
    // rely on it. An exception in one step skips all the remaining steps.
    try {
      this.processDBs();
      this.processUnicosTypes();
      this.processGlobalFiles();
      this.processRecipeBuffers();

      this.generateIOCommissioningFile();

      this.executePostProcessTemplate();

    } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
      String msg = "An unexpected error occurred: " + e.getMessage();
      LOGGER.log(Level.SEVERE, msg, e);
      writeInUABLog(Level.SEVERE, msg, UserReportGenerator.type.PROGRAM);
    } catch (Exception e) {
      String msg = "An error occurred in the Jython dialog: " + e.getMessage();
      LOGGER.log(Level.SEVERE, msg, e);
      writeErrorWithStackTrace(msg, e);
    }
    
    // Runs even after a failed step, so whatever the buffers hold at that point is still written.
    writeOutputFiles();
    // Cleared so that a later generate() call on the same singleton does not repeat this run's DB
    // lines.
    this.theVectorBufferDB.clear();

    // Integer division truncates, so 1999 ms is reported as 1 second.
    long duration = (System.currentTimeMillis() - start) / 1000;// seconds
    System.out.println("Execution time: " + duration + " seconds.");
  }

  @Override
  protected void writeOutputFiles() {
    writeInfoInUABLog("Writing generated files.");

    // Buffers are flushed before the results header and instance count are written.
    this.fileBuffers.flushBuffers();
    this.writeGenerationResultsHeader();
    this.writeGenerationResultsInstanceNumber();
  }
  
  /** Constructor for TIAInstanceGenerator. */
  private TIAInstanceGenerator() {
  }

  private void processDBs() {

    if (this.pluginConfig.isProcessDBs()) {
      // The folder and file name are joined by plain concatenation, so the configured output
      // folder must already end with a separator.
      String theFileNameSimpleDBs = getPluginParameter("OutputParameters:OutputFileNameSimpleDBs");
      String theFullFileNameSimpleDBs = this.pluginConfig.getOutputFolder() + theFileNameSimpleDBs;

      final Collection<TiaSymbolResource> resourcesVector = this.theMemoryMapper.getResources();
      // Fills theVectorBufferDB, which the next lines format and write out as SCL.
      this.generateDBs(resourcesVector);

      final StringBuilder outputStringDBs = new StringBuilder();
      this.processBuffer(this.theVectorBufferDB, outputStringDBs, true);
      // The formatted declarations are written with UTF-8 encoding.
      WriteOutputFile.WriteFile(theFullFileNameSimpleDBs, this.sclFormatter.format(outputStringDBs), "utf-8");
    }
  }

  /**
   * <p>
   * generateDBs.
   * </p>
   *
   * @param resourcesVector a {@link java.util.Collection} object.
   */
  public void generateDBs(final Collection<TiaSymbolResource> resourcesVector) {
    writeDebugInUABLog("call to generateDBs()");

    for (final TiaSymbolResource currentResource : resourcesVector) {
      // Only resources whose nature is "DB", in any letter case, are kept; each becomes a line
      // such as "X : 12;" for a resource X at address 12.
      if ("DB".equalsIgnoreCase(currentResource.getNature())) {
        this.theVectorBufferDB.add(currentResource.getName() + " : "
            + Integer.toString(currentResource.getAddress().intValue()) + ";");
      }
    }
    writeInUABLog("DBs buffer created");
  }

  /**
   * <p>
   * processUnicosTypes.
   * </p>
   *
   * @throws Exception if any.
   */
  private void processUnicosTypes() throws Exception {
    // Built before the type templates run, so templates that call getGroup() or getTsamp() find an
    // assigner for this project.
    this.groupAssigner = new GroupAssigner(this.getUnicosProject());

    // Passing this lets the type templates call back into this generator's public helpers.
    GenerationProcessor.getInstance()
        .processDeviceTypeInstanceTemplates(this.getPluginParameterMap("UNICOSTypesToProcess"),
            this.pluginConfig.getTemplatesPrefix(),
            this.getPluginConfigPath("Templates:TemplatesFolder", "Templates:TypeRulesFolder"),
            this.getUnicosProject(), this);
  }

  @Deprecated
  public String getParam(final String path) {
    return this.getPluginParameter(path);
  }

  /**
   * <p>
   * Getter for the field <code>sumNbStatusTable</code>.
   * </p>
   *
   * @return a int.
   * @throws research.ch.cern.unicos.plugins.interfaces.GenerationException if any.
   */
  public Integer getSumNbStatusTable() throws GenerationException {
    int numStatusTables = 0;
    // Each status table holds 200 units; every count below is divided by this and rounded up.
    double tableSize = 200;

    if (this.pluginConfig.isProcessRecipeBuffers()) {
      // For example, a recipe header buffer size of 100 gives 100*4+2 = 402, and ceil(402/200)
      // adds 3 tables.
      int sizeTable = (this.pluginConfig.getRecipeHeaderBufferSize() * 4) + 2;
      numStatusTables += (int) Math.ceil(sizeTable / tableSize);
    }

    // Instances of each type are split into Fast Interlock and ordinary ones, and each of the four
    // products (BIN/ANA times ordinary/FI) is rounded up separately. For example, 250 ordinary
    // instances with binSize 2 give ceil(500/200) = 3.
    for (IDeviceType deviceType : this.getUnicosProject().getAllDeviceTypes()) {

      double instancesAmount = deviceType.getAllDeviceTypeInstances().size();

      String deviceTypeName = deviceType.getDeviceTypeName();
      // Boolean.parseBoolean yields false for anything other than "true" in any letter case,
      // including null, so such types count no FI instances.
      boolean isFastInterlock =
          Boolean.parseBoolean(S7Functions.getTargetDeviceInformationParam("FastInterlock", deviceTypeName));

      double instancesAmountFI = 0;

      if (isFastInterlock) {
        instancesAmountFI = S7Functions.get_instances_FI(deviceTypeName).size();
        // FI instances are removed from the ordinary count so that no instance is counted twice.
        instancesAmount -= instancesAmountFI;
      }

      int binSize = this.getDeviceCommSize(deviceType.getDeviceTypeName(), "BIN");
      int anaSize = this.getDeviceCommSize(deviceType.getDeviceTypeName(), "ANA");

      numStatusTables += (int) Math.ceil((instancesAmount * binSize) / tableSize);
      numStatusTables += (int) Math.ceil((instancesAmount * anaSize) / tableSize);
      numStatusTables += (int) Math.ceil((instancesAmountFI * binSize) / tableSize);
      numStatusTables += (int) Math.ceil((instancesAmountFI * anaSize) / tableSize);
    }

    return numStatusTables;
  }

  /**
   * <p>
   * getDeviceCommSize.
   * </p>
   *
   * @param deviceTypeName a {@link java.lang.String} object.
   * @param type a {@link java.lang.String} object.
   * @return a int.
   * @throws research.ch.cern.unicos.plugins.interfaces.GenerationException if any.
   */
  @SuppressWarnings("unchecked")
  public int getDeviceCommSize(final String deviceTypeName, final String type) throws GenerationException {
    int size = 0;
    String xpath;

    // BIN sums the communicated event outputs and ANA the communicated non-event outputs of
    // FEDeviceOutputs; any other type string is rejected.
    if (type.equalsIgnoreCase("BIN")) {
      xpath =
          "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true']";
    } else if (type.equalsIgnoreCase("ANA")) {
      xpath =
          "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true']";
    } else {
      throw new GenerationException("getDeviceCommSize: unknown type " + type);
    }

    IUNICOSMetaModel dtd = null;
    try {
      // A missing definition is rethrown as a GenerationException that carries only the message.
      dtd = this.deviceTypeDefinitions.getDeviceType(deviceTypeName);
    } catch (BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException e) {
      throw new GenerationException(e.getMessage());
    }

    // Adds the configured memory size of each matching attribute's primitive type, giving 0 when
    // nothing matches. A non-numeric size parameter makes parseInt throw NumberFormatException.
    Iterator<NodePointer> iterator = dtd.getContext().iteratePointers(xpath);
    while (iterator.hasNext()) {
      AttributeType attribute = (AttributeType) iterator.next().getNode();
      size += Integer.parseInt(getTypeMemorySize(attribute.getPrimitiveType()));
    }
    return size;
  }

  /**
   * <p>
   * getTypeMemorySize.
   * </p>
   *
   * @param attributePrimitiveType a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   * @throws research.ch.cern.unicos.plugins.interfaces.GenerationException if any.
   */
  public String getTypeMemorySize(String attributePrimitiveType) throws GenerationException {
    // Only the first declared TIA PLC is used; an empty declaration list makes get(0) throw.
    final List<TiaPLC> siemensDeclarations = this.config.getTiaPLCDeclarations();
    final String thePLCName = siemensDeclarations.get(0).getName();
    // Builds keys of the form "<plc>:SiemensSpecificParameters:TypeMemorySize:<type>".
    return this.getApplicationParameter(thePLCName + ":SiemensSpecificParameters:TypeMemorySize:" + attributePrimitiveType);

  }

  /**
   * <p>
   * processRecipeBuffers.
   * </p>
   *
   * @throws Exception if any.
   */
  private void processRecipeBuffers() throws Exception {
    // The same flag also adds the recipe header tables in getSumNbStatusTable().
    if (this.pluginConfig.isProcessRecipeBuffers()) {
      this.writeInfoInUABLog("Processing the Jython script of the Recipe Buffers");
      GenerationProcessor.getInstance().processUnicosTemplate(
          this.getPluginConfigPath("Templates:TemplatesFolder", "RecipeGenerationRules:RecipeBuffer"), "RecipeBuffer",
          this.getUnicosProject(), this.config);
    }
  }

  private void processGlobalFiles() throws GenerationException {
    final Map<String, Object> globalTypeMap = this.pluginConfig.getGlobalTypeMap();

    final String globalFilesScope = this.pluginConfig.getGlobalFilesGenerationScope();
    // An empty scope, or one starting with "all " in any case such as "All types", selects all
    // types; a bare "all" without the space does not.
    final boolean generateForAllTypes =
        StringUtils.isEmpty(globalFilesScope) || globalFilesScope.toLowerCase().startsWith("all ");

    for (String fileToProcess : globalTypeMap.keySet()) {
      // A value of "false" skips that template with a warning; any other value runs the template
      // "TIAInst_<key>_Template.py" from the global rules folder.
      if ("false".equalsIgnoreCase(globalTypeMap.get(fileToProcess).toString())) {
        final String msg = "The global template \"%s\" is not used for this generation (user decision).";
        this.writeWarningInUABLog(String.format(msg, fileToProcess));
      } else {
        GenerationProcessor.getInstance()
            .processUnicosTemplate(
                this.getPluginConfigPath("Templates:TemplatesFolder", "Templates:GlobalRulesFolder") + "TIAInst_" + fileToProcess
                    + "_Template.py",
                fileToProcess, this.getUnicosProject(), this.config, generateForAllTypes);
      }
    }

  }

  /**
   * Generates the I/O Commissioning File by executing its Jython script.
   *
   * @throws GenerationException is error while generation.
   */
  protected void generateIOCommissioningFile() throws GenerationException {
    // When commissioning-file generation is disabled, nothing is done.
    if (!this.pluginConfig.isGenerateCommissioningFile()) {
      return;
    }

    String templatePath = AbsolutePathBuilder.getApplicationPathParameter("IOCommissioning:CommissioningRules");

    File templateFile = new File(templatePath);
    // A missing script is reported in the user log but not thrown, so generate() continues with
    // the post-process template.
    if (!templateFile.exists()) {
      this.writeErrorInUABLog("Unable to find the IO Commissioning file: " + templatePath);
      this.writeConfigInUABLog("Check that the resource file exists.");
      return;
    }

    this.writeInfoInUABLog("Processing the Jython script of the IOCommissioning file");

    GenerationProcessor.getInstance().processUnicosTemplate(templateFile, "IOCommissioning", this.getUnicosProject());
  }

  /**
   * <p>
   * Getter for the field <code>theMemoryMapper</code>.
   * </p>
   *
   * @return a {@link research.ch.cern.unicos.utilities.IPLCMemoryMapper} object.
   */
  public IPLCMemoryMapper getPLCMemoryMapper() {
    // Null until initialize() has run.
    return this.theMemoryMapper;
  }

  /**
   * <p>
   * Writes the given text in the instance info file.
   * </p>
   *
   * @param theText a {@link java.lang.String} object.
   */
  public void writeInstanceInfo(final String theText) {
    // Everything goes to the instance info buffer under the key "file".
    this.fileBuffers.writeInstanceInfo("file", theText);
  }

  /**
   * <p>
   * getPLCequivalencePrimitiveType.
   * </p>
   *
   * @param attributePrimitiveType a {@link java.lang.String} object.
   * @return a {@link java.lang.String} object.
   */
  public String getPLCequivalencePrimitiveType(final String attributePrimitiveType) {
    // Unlike getTypeMemorySize(), the key has no PLC name prefix.
    return this.getApplicationParameter("SiemensSpecificParameters:PLCEquivalence:" + attributePrimitiveType);
  }

  /**
   * Gets the Fast Interlock instances of the given device type.
   */
  public static Set<IDeviceInstance> getInstancesFI(final String deviceType) {
    return S7Functions.get_instances_FI(deviceType);
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_id(final String name, final String deviceTypes) throws Exception {
    // Each s7db_id overload passes the S7 result through addTIAQuotes().
    return addTIAQuotes(S7Functions.s7db_id(this.getUnicosProject(), name, deviceTypes));
  }

  public String addTIAQuotes(final String s7db_id) throws Exception {
    // An empty id stays empty, with no trailing dot, so callers that concatenate a name get the
    // bare name.
    if ("".equals(s7db_id)) {
      return "";
    }
    // Splits on literal dots, quotes only the first segment and appends a dot. For example, "A.B"
    // becomes "\"A\".B." and "A" becomes "\"A\".". Trailing empty segments are dropped by split,
    // so "A." also gives "\"A\".".
    final String[] parts = s7db_id.split("\\.");
    parts[0] = "\"" + parts[0] + "\"";
    return Joiner.on(".").join(parts) + ".";
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_id(final String name, final String deviceTypes, final boolean isDBSimpleRequested) throws Exception {
    return addTIAQuotes(S7Functions.s7db_id(this.getUnicosProject(), name, deviceTypes, isDBSimpleRequested));
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_id(final String name) throws Exception {
    return addTIAQuotes(S7Functions.s7db_id(this.getUnicosProject(), name));
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_id(final String name, final boolean isDBSimpleRequested) throws Exception {
    return addTIAQuotes(S7Functions.s7db_id(this.getUnicosProject(), name, isDBSimpleRequested));
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_id(final IDeviceInstance instance, final boolean isDBSimpleRequested) throws Exception {
    return addTIAQuotes(S7Functions.s7db_id(instance, isDBSimpleRequested));
  }

  /** {@inheritDoc} */
  @Override
  public String s7db_ref(final String name, final String deviceTypes) throws Exception {
    // The name follows the dotted prefix, so a prefix of "\"DB\"." and name X give "\"DB\".X".
    return this.s7db_id(name, deviceTypes) + name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTargetDeviceInformationParam(final String parameterName, final String typeName) {
    return S7Functions.getTargetDeviceInformationParam(parameterName, typeName);
  }

  /**
   * Get the number of groups for the PID.
   * The result of this function is equal to the last group given by group_PID. As the group number starts by 0, we need to add a +1.
   * This is why a +1 is found at the end of this function. This way, it is enough to call this function to know how many PID groups there are.
   *
   * @return The amount of groups for the PID
   */
  public int getGroupMaxNb() throws GenerationException {
    // All Controller instances are treated as PID instances.
    final List<IDeviceInstance> pidInstances =
        this.getUnicosProject().getDeviceType("Controller").getAllDeviceTypeInstances();
    //number of PID instances
    int pidNb = pidInstances.size();
    //maximum number of groups
    float maxNbGroup = 10;
    //maximum number of components in a group given the maximum groups is 10
    int maxNbComp = (int) Math.floor((pidNb / maxNbGroup) + 0.5) + 1;
    int groupMaxNb = 0;

    //sort the cycles in order
    final List<String> cycles = new ArrayList<>();

    for (IDeviceInstance instance : pidInstances) {
      String pidCycles = instance.getAttributeData("FEDeviceParameters:Controller Parameters:PID Cycle (s)");

      // Any PID without a cycle value aborts the whole count.
      if (StringUtils.isEmpty(pidCycles)) {
        throw new GenerationException("PID group is not assigned.");
      }
      cycles.add(pidCycles);
    }
    // The sort is lexicographic on strings, which places equal cycle values next to each other, as
    // the loop below needs.
    Collections.sort(cycles);

    //group assigner
    String prevCycle = cycles.get(0);
    int amount = 1;
    // A new group starts when the cycle value changes or the current group would exceed maxNbComp;
    // amount restarts at 1 so that the current PID is counted in the new group. For example,
    // cycles [a,a,a,a,b] with capacity 2 open groups at i=2 and i=4, so groupMaxNb is 2 and the
    // method returns 3.
    for (int i = 1; i < cycles.size(); i++) {
      amount++;
      String currentCycle = cycles.get(i);

      if (amount > maxNbComp || !currentCycle.equals(prevCycle)) {
        amount = 1;
        groupMaxNb++;
      }
      prevCycle = currentCycle;
    }
    return groupMaxNb + 1;
  }

  // Delegates to the assigner created in processUnicosTypes().
  public int getGroup(String name) throws Exception {
    return this.groupAssigner.getGroup(name);
  }

  /**
   * This function return the address on the PLC of a resource.
   *
   * @param nameResource the name of the resource
   * @return the DB address of the resource, or -1 if it could not be found
   */
  @Override
  public int getAddress(final String nameResource) {
    // Any failure in the lookup is logged at INFO level and the method returns -1 instead of
    // throwing.
    Integer result = -1;
    try {
      result = this.theMemoryMapper.getDBAddress(nameResource);
    } catch (Exception e) {
      if (LOGGER.isLoggable(Level.INFO)) {
        LOGGER.log(Level.INFO, "Could not get the address for the resource: " + nameResource, e);

      }
    }
    return result;
  }

  // Returns the sampling time that the assigner computed for the given group index.
  public float getTsamp(int group) throws Exception {
    return this.groupAssigner.getTsamp(group);
  }
}

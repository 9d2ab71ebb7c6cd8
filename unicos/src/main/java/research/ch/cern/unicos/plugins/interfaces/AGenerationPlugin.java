package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessorInitializer;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;

/**
 * Base of the generators. {@link #start()} makes the plug-in the running one, calls
 * {@link #generate()} and flushes the file buffers; generate() begins with {@link #initialize(boolean)}: the current application's
 * config, its resources package, the template folders, the spec (when asked) and the semantic checks.
 * Output text is collected in {@link #fileBuffers}; messages go to the user log and the user report.
 */
public abstract class AGenerationPlugin extends APlugin {

  /**
   * Attribute path of an instance's name in the spec.
   */
  private static final String NAME_ATTRIBUTE = "DeviceIdentification:Name";

  /**
   * Static, so there is one flag for all plug-ins. volatile, so an interrupt asked from another
   * thread is seen at the next check.
   */
  private static volatile boolean generationInterrupted;

  protected XMLConfigMapper config;

  protected FileBuffers fileBuffers;

  protected boolean areDeviceTypesSelected;

  protected String resourcesVersion;

  protected ResourcesPackageConfig resourcesConfig;

  protected IDeviceType theCurrentDeviceType;

  private IInstancesFacade unicosProject;

  /**
   * Goes from 0 to 100.
   */
  private double generationPercentage;

  /**
   * Counts SEVERE messages and logged stack traces; start and initialize reset it.
   */
  private int errors;

  /** Generates the plug-in's output; starts with {@link #initialize(boolean)}. */
  protected abstract void generate() throws GenerationException;

  /** Runs the generation and reports its end and the user report in the user log. */
  @Override
  public void start() {
    setPluginInterface(this);
    // Cleared first, so an interrupt left over from an earlier run does not stop this one.
    clearInterruptGeneration();
    // Emptied so the report holds only this run's messages, which are logged at the end.
    UserReportGenerator.getInstance().clear();
    generationPercentage = 0;
    errors = 0;
    writeInfoInUABLog("Starting " + getId() + ".");
    try {
      generate();
      // Writes what is still buffered, e.g. the IO commissioning file of a generator that flushes nothing itself.
      if (fileBuffers != null) {
        fileBuffers.flushBuffers();
      }
    } catch (GenerationException e) {
      // The suggested action is appended only when one is given.
      writeErrorInUABLog(e.getMessage() + (e.getSuggestedAction() == null ? "" : " " + e.getSuggestedAction()));
    } catch (RuntimeException e) {
      // Caught so the end of the run is still logged and the progress still reaches 100; Errors
      // are not caught.
      writeErrorWithStackTrace("The generation stopped on an unexpected error.", e);
    }
    // Runs after failures too.
    setGenerationPercentage(100);
    for (UserReportGenerator.type type : UserReportGenerator.type.values()) {
      UserReportGenerator.getInstance().getMessages(type)
          .forEach(m -> UABLogger.getLogger().info("User report, " + type + ": " + m));
    }
    // Any SEVERE message, e.g. from the semantic checks, makes this "finished with errors".
    writeInfoInUABLog(getId() + (errorsFound() ? " finished with errors." : " finished successfully."));
  }

  /**
   * Loads the current application's config, resources package and template folders, the spec when
   * {@code loadProject} is true, and runs the semantic checks.
   */
  protected void initialize(boolean loadProject) throws GenerationException {
    // Reset so a second generation on the same instance starts clean and reloads the spec.
    errors = 0;
    areDeviceTypesSelected = false;
    theCurrentDeviceType = null;
    unicosProject = null;
    // Read on every run, so an application opened after the plug-in was created is picked up.
    config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    if (config == null) {
      throw new GenerationException("No application is loaded.", "Open an application first.");
    }
    String applicationPath = AbsolutePathBuilder.getAbsolutePath("");
    String outputFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder");
    // Without an OutputFolder parameter, output goes to the application folder.
    fileBuffers = new FileBuffers(outputFolder == null ? applicationPath : outputFolder);
    try {
      resourcesConfig = ResourcesPackageConfig.getInstance(applicationPath);
      resourcesVersion = resourcesConfig.getResourcesVersion();
    } catch (ResourcesPackageConfigException e) {
      // A missing resources package is only a warning; both fields are null afterwards, so
      // generators must check them before use.
      resourcesConfig = null;
      resourcesVersion = null;
      writeWarningInUABLog("The resources package of the application cannot be read: " + e.getMessage());
    }
    CoreManager.getCoreBeansFactory().getBean(TemplatesProcessorInitializer.class)
        .initialize(applicationPath, getId(), config);
    // runSemanticChecks loads the spec itself, so it is opened in both cases; the flag only makes
    // it load here, before the 20% mark.
    if (loadProject) {
      loadUnicosProject();
    }
    setGenerationPercentage(20);
    runSemanticChecks();
    setGenerationPercentage(40);
  }

  /** Checks that every instance of the spec has a name, unique in the spec. */
  protected void runSemanticChecks() throws GenerationException {
    IInstancesFacade project = loadUnicosProject();
    Set<String> names = new HashSet<>();
    int problems = 0;
    for (IDeviceType type : project.getAllDeviceTypes()) {
      for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
        String name = instance.getAttributeData(NAME_ATTRIBUTE);
        // Names compare trimmed and lower-cased, so "Valve1" and " valve1 " are duplicates. Every
        // repeat after the first counts once, and blank names are never added to the set.
        if (name == null || name.trim().isEmpty() || !names.add(name.trim().toLowerCase())) {
          problems++;
          writeInUABLog(Level.SEVERE, "Instance " + instance.getInstanceNumber() + " of " + type.getDeviceTypeName()
              + " has " + (name == null || name.trim().isEmpty() ? "no name." : "the name of another instance: " + name),
              UserReportGenerator.type.DATA);
        }
      }
    }
    // Every instance is checked and logged before this throw, so the user sees all the problems at
    // once.
    if (problems > 0) {
      throw new GenerationException("The semantic checks found " + problems + " problem(s) in the spec.");
    }
  }

  private IInstancesFacade loadUnicosProject() throws GenerationException {
    // Cached until initialize clears it; a failed open leaves it null, so the next call retries.
    if (unicosProject == null) {
      String specPath = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
      try {
        unicosProject = SpecFactory.getSpec(specPath);
      } catch (CouldNotOpenSpecsException e) {
        throw new GenerationException("The spec " + specPath + " cannot be opened: " + e.getMessage(),
            "Check GeneralData:InstancesConfigurationFileName.");
      }
    }
    return unicosProject;
  }

  /** The spec of the current application, opened on first use; null if it cannot be opened. */
  public IInstancesFacade getUnicosProject() {
    // The error is logged as SEVERE, so a null return also marks the run as having errors.
    try {
      return loadUnicosProject();
    } catch (GenerationException e) {
      writeErrorInUABLog(e.getMessage());
      return null;
    }
  }

  public XMLConfigMapper getXMLConfig() {
    return config;
  }

  /** The technical parameter {@code <id>:<path>}, or null. */
  public String getPluginParameter(String path) {
    // Needs initialize to have run first; config is null before that.
    return config.getTechnicalParameter(getId() + ":" + path);
  }

  /** A changeable copy of the parameter list {@code <id>:<path>} (name to value). */
  public Map<String, Object> getPluginParameterMap(String path) {
    // A copy, so changes never reach the mapper.
    return new LinkedHashMap<>(config.getTechnicalParametersMap(getId() + ":" + path));
  }

  /**
   * The absolute folder of {@code <id>:<folderParam>} followed by the value of
   * {@code <id>:<subParam>}; a path that is not a file ends with a separator.
   */
  public String getPluginConfigPath(String folderParam, String subParam) {
    // The folder parameter must resolve. For example, folder C:\out and value gen give C:\out\gen\
    // on Windows when gen is not a file.
    String folder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":" + folderParam);
    String path = withSeparator(folder) + getPluginParameter(subParam);
    return new File(path).isFile() ? path : withSeparator(path);
  }

  private static String withSeparator(String path) {
    // Either separator is accepted, so a path ending in / does not get a second one.
    return path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
  }

  /** An application parameter, without any prefix. */
  public String getApplicationParameter(String path) {
    return config.getApplicationParameter(path);
  }

  public String getApplicationName() {
    return config.getApplicationParameter("GeneralData:ApplicationName");
  }

  /** True when any type of the map is set to true; {@link #areDeviceTypesSelected} keeps whether any call found one. */
  protected boolean areDeviceTypesSelected(Map<String, Object> typesToProcess) {
    // Values are read as text, so Boolean true and "TRUE" count; anything else, null included, is
    // false.
    boolean selected = typesToProcess.values().stream().anyMatch(v -> Boolean.parseBoolean(String.valueOf(v)));
    // Uses |= so a later call with nothing selected does not clear an earlier find; initialize
    // resets the field.
    areDeviceTypesSelected |= selected;
    return selected;
  }

  /** Sets the device type whose templates run, for the templates' call-backs. */
  public void setCurrentDeviceType(IDeviceType deviceType) {
    theCurrentDeviceType = deviceType;
  }

  public double getGenerationPercentage() {
    return generationPercentage;
  }

  /** Sets the progress of the generation and logs it. */
  public void setGenerationPercentage(double percentage) {
    // Logs only when the whole-number part changes: 20.4 followed by 20.9 logs once.
    if ((int) percentage != (int) generationPercentage) {
      UABLogger.getLogger().info(getId() + " progress: " + (int) percentage + "%");
    }
    generationPercentage = percentage;
  }

  /** Appends each entry of a buffer to the text, each followed by a new line. */
  public int processBuffer(List<String> buffer, StringBuilder text) {
    return processBuffer(buffer, text, true);
  }

  /** Appends each entry of a buffer to the text, each followed by a new line if asked. */
  public int processBuffer(List<String> buffer, StringBuilder text, boolean newLine) {
    for (String entry : buffer) {
      text.append(entry);
      if (newLine) {
        text.append(System.lineSeparator());
      }
    }
    // The number of entries appended, not characters.
    return buffer.size();
  }

  /** Hook called before an entry is added to a buffer; adds no comment by default. */
  public void insertComment(List<String> buffer) {
  }

  /** Writes a text into the buffer of an output file. */
  public void writeInstanceInfo(String fileName, String text) {
    fileBuffers.writeInstanceInfo(fileName, text);
  }

  /** Keeps a copy of an existing output file as {@code <file>.bak}. */
  public void createBackupFile(String path) {
    File file = new File(path);
    if (file.isFile()) {
      try {
        // Overwrites an older .bak; a failed copy is only a warning.
        Files.copy(file.toPath(), new File(path + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        writeWarningInUABLog("No backup of " + path + ": " + e.getMessage());
      }
    }
  }

  /**
   * Runs the user's post-process template ({@code <id>:Templates:PostProcessTemplate}, class
   * {@code PostProcess}) when the parameter names one.
   */
  public void executePostProcessTemplate(Object... args) throws GenerationException {
    String template = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:PostProcessTemplate");
    // Skipped without a message when the parameter is absent or names no existing file.
    if (template != null && new File(template).isFile()) {
      writeInfoInUABLog("Executing the post-process template " + template);
      TemplatesProcessor.getInstance().processUnicosTemplate(template, "PostProcess", args);
    }
  }

  public static boolean isGenerationInterrupted() {
    return generationInterrupted;
  }

  /** Asks the running generation to stop at its next check. */
  public static void interruptGeneration() {
    // Stops whichever plug-in checks next; start clears the flag.
    generationInterrupted = true;
  }

  public void clearInterruptGeneration() {
    generationInterrupted = false;
  }

  /** Throws when the user interrupted the generation. */
  public void checkGenerationInterrupted() throws GenerationInterruptedException {
    // Generators must call this themselves; nothing else here stops generate.
    if (generationInterrupted) {
      throw new GenerationInterruptedException("The generation was interrupted by the user.");
    }
  }

  public boolean errorsFound() {
    return errors > 0;
  }

  public void writeInUABLog(String message) {
    writeInfoInUABLog(message);
  }

  /** Logs a message and adds it to the user report; SEVERE messages count as errors. */
  public void writeInUABLog(Level level, String message, UserReportGenerator.type type) {
    // Levels of SEVERE or above count as errors; WARNING does not.
    if (level.intValue() >= Level.SEVERE.intValue()) {
      errors++;
    }
    UABLogger.getLogger().log(level, message, type);
  }

  public void writeInfoInUABLog(String message) {
    UABLogger.getLogger().info(message);
  }

  public void writeWarningInUABLog(String message) {
    UABLogger.getLogger().warning(message);
  }

  public void writeErrorInUABLog(String message) {
    writeInUABLog(Level.SEVERE, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeConfigInUABLog(String message) {
    UABLogger.getLogger().config(message);
  }

  public void writeDebugInUABLog(String message) {
    UABLogger.getLogger().fine(message);
  }

  public void writeErrorWithStackTrace(String message, Throwable throwable) {
    // Counted directly, as writeInUABLog with SEVERE would count it.
    errors++;
    UABLogger.getLogger().log(Level.SEVERE, message, throwable);
  }
}

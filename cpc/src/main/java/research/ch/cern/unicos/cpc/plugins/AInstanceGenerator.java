package research.ch.cern.unicos.cpc.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/**
 * Base of the PLC instance generators: the spec is loaded, the device type templates fill the
 * file buffers, the IO commissioning rules ({@code IOCommissioning:CommissioningRules}, class
 * {@code IOCommissioning}, called with the spec) and the recipe buffer template add their files.
 */
public abstract class AInstanceGenerator extends AGenerationPlugin {

  /** The IO commissioning file's name in the output folder. */
  protected static final String IO_COMMISSIONING_FILE = "IOCommissioning.xml";

  /** Text the IO commissioning rules passed to {@link #writeCommissioningInfo(String)}. */
  protected List<String> theVectorBufferIOCommissioning = new ArrayList<>();

  /** The memory map of the PLC the generator works for. */
  public abstract IPLCMemoryMapper getPLCMemoryMapper();

  /** Loads the configuration and the spec. */
  protected void initialize() throws GenerationException {
    // True: the spec is loaded along with the configuration.
    initialize(true);
  }

  /** Writes the buffered files and the results into the user log. */
  protected void writeOutputFiles() {
    // The buffers are flushed before the results are logged.
    fileBuffers.flushBuffers();
    writeGenerationResultsHeader();
    writeGenerationResultsInstanceNumber();
  }

  /** Writes a text of the IO commissioning rules into the IO commissioning file's buffer. */
  public void writeCommissioningInfo(String text) {
    writeInstanceInfo(IO_COMMISSIONING_FILE, text);
  }

  /**
   * When {@code ProcessIOCommissioning:IOCommissioning} is true, runs the IO commissioning rules and
   * buffers what they wrote as the IO commissioning file; a missing rules file is reported only.
   */
  protected void generateIOCommissioningFile() throws GenerationException {
    // parseBoolean is false for null and for any text other than "true" (in any case), so a
    // missing parameter skips the file.
    if (!Boolean.parseBoolean(getPluginParameter("ProcessIOCommissioning:IOCommissioning"))) {
      return;
    }
    String rules = AbsolutePathBuilder.getApplicationPathParameter("IOCommissioning:CommissioningRules");
    if (rules == null || !new File(rules).isFile()) {
      writeErrorInUABLog("Unable to find the IO Commissioning file: " + rules);
      writeConfigInUABLog("Check that the resource file exists.");
      return;
    }
    writeInfoInUABLog("Processing the Jython script of the IOCommissioning file");
    // Cleared first so that only text added during this template run is joined below.
    theVectorBufferIOCommissioning.clear();
    GenerationProcessor.getInstance().processUnicosTemplate(new File(rules), "IOCommissioning", getUnicosProject());
    if (!theVectorBufferIOCommissioning.isEmpty()) {
      // All the collected pieces go into the IO commissioning file as one text, joined with the
      // platform line separator.
      writeInstanceInfo(IO_COMMISSIONING_FILE, String.join(System.lineSeparator(), theVectorBufferIOCommissioning));
      // Cleared again so a later run does not write the same text twice.
      theVectorBufferIOCommissioning.clear();
    }
  }

  /**
   * When the PLC's {@code RecipeParameters:GenerateBuffers} is true, runs the template
   * {@code Templates:TemplatesFolder}/{@code RecipeGenerationRules:RecipeBuffer} (class
   * {@code RecipeBuffer}, called with the spec and the configuration).
   */
  protected void generateRecipeBuffers() throws GenerationException {
    if (Boolean.parseBoolean(config.getPLCParameter("RecipeParameters:GenerateBuffers"))) {
      writeInfoInUABLog("Processing the Jython script of the Recipe Buffers");
      GenerationProcessor.getInstance().processUnicosTemplate(
          getPluginConfigPath("Templates:TemplatesFolder", "RecipeGenerationRules:RecipeBuffer"), "RecipeBuffer",
          getUnicosProject(), config);
    }
  }

  /** Reports where the generated files went. */
  protected void writeGenerationResultsHeader() {
    writeInfoInUABLog(getId() + " results, files written into "
        + AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder"));
  }

  /** Reports the number of instances of each device type of the spec. */
  protected void writeGenerationResultsInstanceNumber() {
    IInstancesFacade spec = getUnicosProject();
    // With no spec loaded, only the header line is reported.
    if (spec != null) {
      for (IDeviceType type : spec.getAllDeviceTypes()) {
        writeInfoInUABLog(type.getDeviceTypeName() + ": " + type.getAllDeviceTypeInstances().size() + " instance(s)");
      }
    }
  }
}

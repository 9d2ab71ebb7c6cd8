package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.inject.Inject;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessorInitializer;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;

/**
 * A plug-in whose generation is its templates, on the current application. For each key K of
 * {@code <id>:GlobalFilesToProcess} not set to "false" it runs {@code <Templates:TemplatesFolder>/K_Template.py},
 * calling {@code K().process(config, spec, output)} (spec: the application's spec, or None when it names none;
 * output: a StringBuilder the template fills), and writes the output to
 * {@code <OutputParameters:OutputFolder>/<OutputParameters:OutputFileName_K>} (UTF-8).
 */
public abstract class AGenericPlugin extends APlugin {

  /**
   * Must be initialized before any template runs; generate calls initialize with the application
   * folder, the plug-in id and the config first.
   */
  @Inject
  private TemplatesProcessorInitializer templatesProcessorInitializer;

  /** The plug-in's id: its class's simple name. */
  @Override
  public String getId() {
    return getClass().getSimpleName();
  }

  /** Runs the generation; a failure is logged in the user report and thrown as IllegalStateException. */
  @Override
  public void start() {
    // Set before generating so that templates and helpers reaching APlugin.getPluginInterface()
    // get this plug-in. It is never cleared afterwards.
    setPluginInterface(this);
    UABLogger logger = UABLogger.getLogger();
    try {
      generate();
      logger.log(Level.INFO, getId() + ": generation finished");
    }
    catch (GenerationException e) {
      logger.log(Level.SEVERE, getId() + ": " + e.getMessage(), UserReportGenerator.type.PROGRAM);
      // The caller gets an unchecked exception carrying the same message, after the failure is
      // already in the user report.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Stops at the first failing file. Files already written by earlier keys stay on disk.
   */
  private void generate() throws GenerationException {
    XMLConfigMapper config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    if (config == null) {
      throw new GenerationException("No application is open");
    }
    String applicationPath;
    try {
      // The application folder is the folder that holds the config file, e.g.
      // "/apps/a/UnicosApplication.xml" gives "/apps/a".
      applicationPath = config.getConfigResource().getFile().getAbsoluteFile().getParent();
    }
    catch (IOException e) {
      throw new GenerationException("The application configuration is not a file: " + e.getMessage(), e);
    }
    templatesProcessorInitializer.initialize(applicationPath, getId(), config);
    String templatesFolder = requiredPath("Templates:TemplatesFolder");
    String outputFolder = requiredPath("OutputParameters:OutputFolder");
    IInstancesFacade spec = openSpec(config);
    // Files are processed in this map's iteration order.
    Map<String, Object> files = config.getTechnicalParametersMap(getId() + ":GlobalFilesToProcess");
    for (Map.Entry<String, Object> file : files.entrySet()) {
      String key = file.getKey();
      // Only the text "false", in any case, skips a key. Any other value, including a null one
      // (which becomes "null"), is processed.
      if ("false".equalsIgnoreCase(String.valueOf(file.getValue()))) {
        continue;
      }
      String outputName = config.getTechnicalParameter(getId() + ":OutputParameters:OutputFileName_" + key);
      // A key without an output file name stops the whole generation, not just that file.
      if (outputName == null || outputName.isEmpty()) {
        throw new GenerationException("No output file name " + getId() + ":OutputParameters:OutputFileName_" + key);
      }
      StringBuilder output = new StringBuilder();
      // E.g. key "Alarms" runs "<TemplatesFolder>/Alarms_Template.py" with "Alarms" as the class
      // name.
      String template = new File(templatesFolder, key + "_Template.py").getPath();
      if (!TemplatesProcessor.getInstance().processUnicosTemplate(template, key, config, spec, output)) {
        throw new GenerationException("The template " + template + " failed");
      }
      WriteOutputFile.WriteFile(new File(outputFolder, outputName).getPath(), output.toString(), "UTF-8");
    }
  }

  private String requiredPath(String parameter) throws GenerationException {
    // Only a null value is rejected here. The parameter is looked up under the plug-in id, e.g.
    // "<id>:Templates:TemplatesFolder".
    String path = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":" + parameter);
    if (path == null) {
      throw new GenerationException("The parameter " + getId() + ":" + parameter + " is missing");
    }
    return path;
  }

  /** The spec named by GeneralData:InstancesConfigurationFileName, or null when none is named. */
  private static IInstancesFacade openSpec(XMLConfigMapper config) throws GenerationException {
    // An empty or missing name means the templates get None as their spec, not an error.
    String name = config.getApplicationParameter("GeneralData:InstancesConfigurationFileName");
    if (name == null || name.isEmpty()) {
      return null;
    }
    try {
      return SpecFactory.getSpec(AbsolutePathBuilder.getAbsolutePath(name));
    }
    catch (CouldNotOpenSpecsException e) {
      throw new GenerationException("Cannot open the spec " + name + ": " + e.getMessage(), e);
    }
  }
}

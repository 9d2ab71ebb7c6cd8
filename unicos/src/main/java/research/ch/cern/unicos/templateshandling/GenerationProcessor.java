package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.APlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.dependencytree.Device;

/**
 * Runs the templates of a generation through the {@link TemplatesProcessor}: a failing template is
 * reported in the running plug-in's log and the generation goes on; only an interruption stops it.
 * Device type templates are {@code <folder><prefix><Type>_Template.py}, class {@code <Type>}, called
 * with the device type and the plug-in.
 */
public final class GenerationProcessor {

  /**
   * Created eagerly; the one processor of the program.
   */
  private static final GenerationProcessor INSTANCE = new GenerationProcessor();

  /**
   * Consumed by processDeviceTypeInstanceTemplates, which spreads it over the selected types and
   * resets it to zero. A later call adds no progress unless it is set again.
   */
  private double totalGenerationPercentage;

  private GenerationProcessor() {
  }

  public static GenerationProcessor getInstance() {
    return INSTANCE;
  }

  /** Runs a template; false when it failed (the failure is reported). */
  public boolean processUnicosTemplate(String templatePath, String className, Object... args)
      throws GenerationInterruptedException {
    try {
      return TemplatesProcessor.getInstance().processUnicosTemplate(templatePath, className, args);
    } catch (GenerationInterruptedException e) {
      throw e;
    } catch (GenerationException e) {
      // Reported in the running plug-in's UAB log when it is a generation plug-in, else in the
      // program logger.
      IPlugin plugin = APlugin.getPluginInterface();
      if (plugin instanceof AGenerationPlugin) {
        ((AGenerationPlugin) plugin).writeErrorInUABLog(e.getMessage());
      } else {
        UABLogger.getLogger().severe(e.getMessage());
      }
      return false;
    }
  }

  /** Runs a template file; false when it failed (the failure is reported). */
  public boolean processUnicosTemplate(File template, String className, Object... args)
      throws GenerationInterruptedException {
    return processUnicosTemplate(template.getAbsolutePath(), className, args);
  }

  /**
   * Runs a user's logic file in place of a section template: it defines the same class and may
   * import from the template's folder, which is put on the path.
   */
  public boolean processUnicosTemplate(String templatePath, String className, File userLogic, Object[] args)
      throws GenerationInterruptedException {
    // The folder is added for the rest of the program, not just this run. Repeats are harmless
    // because the system paths are a set.
    TemplatesProcessor.getInstance().addSystemPath(new File(templatePath).getAbsoluteFile().getParentFile());
    return processUnicosTemplate(userLogic.getPath(), className, args);
  }

  /**
   * Runs the PCO declaration script (class = file name without {@code .py} and {@code _Template}),
   * called with the PCOs of the dependency tree and the first functional module id.
   */
  public void processPCODeclarationScript(List<Device> pcos, String script, int fmIdFirstIndex)
      throws GenerationInterruptedException {
    // ".py" is removed first, then "_Template", both only at the end, e.g. ".../X_Template.py"
    // gives X.
    String className = new File(script).getName().replaceAll("\\.py$", "").replaceAll("_Template$", "");
    // The result is ignored; a failure has already been reported.
    processUnicosTemplate(script, className, pcos, fmIdFirstIndex);
  }

  /** The share of the progress that the next device type templates spread over. */
  public void setTotalGenerationPercentage(double percentage) {
    this.totalGenerationPercentage = percentage;
  }

  /**
   * Runs the template of each device type selected (set to true) in the map and present in the spec;
   * a missing template is reported and its type skipped.
   *
   * @return the number of templates run successfully
   */
  public int processDeviceTypeInstanceTemplates(Map<String, Object> typesToProcess, String prefix, String folder,
      IInstancesFacade spec, AGenerationPlugin plugin) throws GenerationException {
    // Values are read from their string form: Boolean.TRUE or "true" in any case selects a type;
    // null or anything else does not. The map's iteration order is kept.
    List<String> selected = typesToProcess.entrySet().stream()
        .filter(e -> Boolean.parseBoolean(String.valueOf(e.getValue()))).map(Map.Entry::getKey)
        .collect(Collectors.toList());
    // E.g. 60 over 4 types gives 15 per type. With no selected type the divisor stays 1, and the
    // loop adds nothing.
    double step = totalGenerationPercentage / Math.max(1, selected.size());
    totalGenerationPercentage = 0;
    int processed = 0;
    for (String typeName : selected) {
      // Throws on interruption, so a generation stops between templates, never within one.
      plugin.checkGenerationInterrupted();
      IDeviceType deviceType = spec.getDeviceType(typeName);
      // A null prefix counts as empty, e.g. prefix "P_" and type T give "P_T_Template.py".
      File template = new File(folder, (prefix == null ? "" : prefix) + typeName + "_Template.py");
      if (deviceType == null) {
        plugin.writeWarningInUABLog("The device type " + typeName + " is not in the spec.");
      } else if (!template.isFile()) {
        plugin.writeErrorInUABLog("There is no template for the device type " + typeName + ": " + template);
      } else {
        plugin.setCurrentDeviceType(deviceType);
        plugin.writeInfoInUABLog("Processing " + deviceType.getAllDeviceTypeInstances().size() + " instance(s) of "
            + typeName + ".");
        if (processUnicosTemplate(template, typeName, deviceType, plugin)) {
          processed++;
        }
      }
      // The step is added for skipped and failed types too, so the progress always moves on by the
      // whole share.
      plugin.setGenerationPercentage(plugin.getGenerationPercentage() + step);
    }
    // Cleared so later log lines are not tied to the last processed type.
    plugin.setCurrentDeviceType(null);
    return processed;
  }
}

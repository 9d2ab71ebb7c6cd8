/*
 * Runs each template selected in the injected configuration through the shared templates
 * processor, as a generation plugin. A single instance is loaded lazily from a Spring application
 * context. Before executing anything, generate reloads the plugin parameters into the config. It
 * stops with a warning when no template is selected, and otherwise raises the progress percentage
 * before each template runs.
 */
package research.ch.cern.unicos.plugins.cpc.expert;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.plugins.cpc.expert.model.ExpertUserGeneratorConfig;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;

/**
 * Implementation of the {@linkplain IGenerationPlugin} interface for the expert user generator
 * plugin.
 */
@Named
public final class ExpertUserGenerator extends AGenerationPlugin {

  public static final String PLUGIN_ID = "ExpertUserGenerator";

  private static final String APP_CONTEXT = "spring/expert-user-generator.xml";
  private final TemplatesProcessor templatesProcessor = TemplatesProcessor.getInstance();
  @Inject
  private ExpertUserGeneratorConfig config;
  private static ExpertUserGenerator plugin;

  private ExpertUserGenerator() {
  }

  /**
   * Returns the ExpertUserGenerator singleton plugin instance, loading the configuration as well.
   * 
   * @return the ExpertUserGenerator singleton plugin instance
   */
  public static ExpertUserGenerator getPluginManager() {
    // The first call loads the context and keeps the instance for later calls.
    if (plugin == null) {
      plugin = loadSpringAppContext(ExpertUserGenerator.class,
          ExpertUserGenerator.APP_CONTEXT);
    }
    return plugin;
  }

  @Override
  public String getId() {
    return PLUGIN_ID;
  }

  @Override
  protected void runSemanticChecks() throws GenerationException {
    // Boolean.valueOf is true only for "true" in any case, so a missing or other value skips the
    // checks.
    if (Boolean.valueOf(getPluginParameter("GeneralData:ProcessSemanticRules"))) {
      super.runSemanticChecks();
    }
  }

  @Override
  protected void generate() throws GenerationException {
    super.initialize(false);
    this.config.loadPluginParameters(this);

    Set<String> fileNames = this.config.getTemplatesToExecute().keySet();
    if (fileNames.isEmpty()) {
      this.writeWarningInUABLog("There are no selected files to process.");
      return;
    }

    super.areDeviceTypesSelected = true;

    double generationPercentage = super.getGenerationPercentage();
    // The remaining share is split over size + 1 steps, so progress stays below 100 after the
    // loop; from 40 with three files, each step is 15 and the loop ends at 85.
    double step = (100 - generationPercentage) / (fileNames.size() + 1);
    for (Map.Entry<String, Object> entry : this.config.getTemplatesToExecute().entrySet()) {
      super.setGenerationPercentage(this.getGenerationPercentage() + step);

      // The suffix ".py" must go first so "_Template" is at the end; "Foo_Template.py" becomes
      // "Foo".
      String className = entry.getKey().replaceAll("\\.py$", "").replaceAll("_Template$", "");
      String templatePath = (String) entry.getValue();

      writeInfoInUABLog("Executing template: " + templatePath);
      this.templatesProcessor.processUnicosTemplate(
          this.config.getTemplatesFolder() + File.separator + templatePath,
          className, new Object[] {});
    }
  }
}

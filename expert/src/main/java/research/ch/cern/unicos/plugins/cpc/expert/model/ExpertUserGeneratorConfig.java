package research.ch.cern.unicos.plugins.cpc.expert.model;

import java.util.Map;

import javax.inject.Named;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;

/**
 * The expert user generator's parameters: the templates to execute are the parameter list
 * {@code ExpertUserGenerator:TemplatesToExecute}, template file name to its path relative to the
 * templates folder.
 */
@Named
public class ExpertUserGeneratorConfig extends PluginConfig {

  private Map<String, Object> templatesToExecute;

  @Override
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    // The base parameters load first, then the template map is read from the same plugin.
    super.loadPluginParameters(plugin);
    // Replaced on every load, so a later run never keeps templates from an earlier application.
    templatesToExecute = plugin.getPluginParameterMap("TemplatesToExecute");
  }

  /** Template file name ("Foo_Template.py") to its path relative to the templates folder. */
  public Map<String, Object> getTemplatesToExecute() {
    return templatesToExecute;
  }
}

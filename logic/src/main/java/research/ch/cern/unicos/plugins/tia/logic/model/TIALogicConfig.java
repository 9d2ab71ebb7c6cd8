/*
 * Holds the template folders and global-file switches for the TIA logic generator, all read from
 * the plugin's parameters. loadPluginParameters must run before any getter, since every field
 * stays null until then. The generator then reads these values to set template search paths and to
 * choose which global files to generate.
 */
package research.ch.cern.unicos.plugins.tia.logic.model;

import java.util.Map;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;

@Service
public class TIALogicConfig extends PluginConfig{
	private Map<String, Object> globalTypeMap;
	// Each Rule file folder is stored in a different folder
	private String commonTemplatesFolder;
	private String pcoTemplatesFolder;
	private String dependentLogicTemplatesFolder; 

	private String pcoStandardTemplatesFolder;
	private String dependentLogicStandardTemplatesFolder;
	
	/**
	 * Sets the inherited key under which the global rule folder parameter is looked up.
	 */
	public TIALogicConfig() {
		this.globalTemplatesFolderPath = "Templates:GlobalRuleFolder";
	}
	
	@Override
	public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
		super.loadPluginParameters(plugin);
		// Maps each global file type name to a value that the generator parses as a boolean to
		// enable or skip that file.
		globalTypeMap = plugin.getPluginParameterMap("GlobalFilesToProcess");

		// Each Rule file folder is stored in a different folder
		commonTemplatesFolder = getTemplatesFolderPath(plugin, "Templates:CommonRulesFolder");
		pcoTemplatesFolder = getTemplatesFolderPath(plugin, "Templates:PCORulesFolder");
		dependentLogicTemplatesFolder = getTemplatesFolderPath(plugin, "Templates:DependentLogicFolder");
		pcoStandardTemplatesFolder = getTemplatesFolderPath(plugin, "Templates:PCOStandardRulesFolder");
		dependentLogicStandardTemplatesFolder = getTemplatesFolderPath(plugin, "Templates:DependentLogicStandardRulesFolder");
	}
	
	private String getTemplatesFolderPath(AGenerationPlugin plugin, String paramPath)
	{
		// Plain concatenation with no separator added, so "T/" plus "PCO/" gives "T/PCO/"; the
		// base folder must end with a separator.
		return getTemplatesFolder() + plugin.getPluginParameter(paramPath);
	}
	
	/**
	 * Returns null before loading; the generator rejects an empty map.
	 */
	public Map<String, Object> getGlobalTypeMap() {
		return globalTypeMap;
	}

	public String getCommonTemplatesFolder() {
		return commonTemplatesFolder;
	}

	public String getPcoTemplatesFolder() {
		return pcoTemplatesFolder;
	}

	public String getDependentLogicTemplatesFolder() {
		return dependentLogicTemplatesFolder;
	}

	public String getPcoStandardTemplatesFolder() {
		return pcoStandardTemplatesFolder;
	}

	public String getDependentLogicStandardTemplatesFolder() {
		return dependentLogicStandardTemplatesFolder;
	}
}

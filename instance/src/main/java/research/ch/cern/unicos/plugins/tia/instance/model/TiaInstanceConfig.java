/*
 * Holds the TIA instance plugin's generation settings as a Spring service bean. The constructor
 * presets the inherited template folder fields, and loadPluginParameters then fills every other
 * field from plugin parameters and PLC recipe parameters. Lombok generates read accessors for the
 * fields declared here. Read them only after loadPluginParameters has run; until then the maps
 * stay null, the flags false and the sizes zero.
 */
package research.ch.cern.unicos.plugins.tia.instance.model;

import java.util.Map;

import lombok.Getter;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;

@Service
@Getter
public class TiaInstanceConfig extends PluginConfig {

    private Map<String, Object> typesToProcess;

    private Map<String, Object> globalTypeMap;

    private boolean processDBs;

    private boolean generateCommissioningFile;

    private boolean processCommunicationFile;

    private boolean processRecipeBuffers;

    private int recipeBufferSize;

    private int recipeHeaderBufferSize;

    private String globalFilesGenerationScope;

    private String templatesPrefix;

    /**
     * Presets the inherited template folder fields with section:name strings, in the same form as
     * the parameter keys read below.
     */
    public TiaInstanceConfig() {
        this.globalTemplatesFolderPath = "Templates:GlobalRulesFolder";
        this.typeTemplatesFolderPath = "Templates:TypeRulesFolder";
    }

    /**
     * The superclass loads the shared parameters before the TIA-specific ones are read.
     */
    @Override
    public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
        // General Xml Config parameters
        super.loadPluginParameters(plugin);
        // parseBoolean gives false for a null or any value other than "true" in any case, so an
        // absent flag turns its feature off.
        this.processDBs = Boolean.parseBoolean(plugin.getPluginParameter(
                "ProcessDBs:DBs"));
        this.typesToProcess = plugin.getPluginParameterMap(
                "UNICOSTypesToProcess");
        this.globalTypeMap = plugin.getPluginParameterMap("GlobalFilesToProcess");
        this.generateCommissioningFile = Boolean.parseBoolean(plugin.getPluginParameter(
                "ProcessIOCommissioning:IOCommissioning"));
        this.processCommunicationFile = Boolean.parseBoolean(plugin.getPluginParameter(
                "GlobalFilesToProcess:Communication"));
        this.processRecipeBuffers = Boolean.parseBoolean(plugin.getXMLConfig().getPLCParameter("RecipeParameters:GenerateBuffers"));
        // Unlike the flags, both sizes use Integer.parseInt, so a missing or non-numeric value
        // throws an unchecked NumberFormatException rather than a GenerationException.
        this.recipeBufferSize = Integer.parseInt(plugin.getXMLConfig().getPLCParameter("RecipeParameters:BufferSize"));
        this.recipeHeaderBufferSize = Integer.parseInt(plugin.getXMLConfig().getPLCParameter("RecipeParameters:HeaderBufferSize"));
        this.globalFilesGenerationScope = plugin.getPluginParameter(
                "GeneralData:GlobalFilesGenerationScope");
        this.templatesPrefix = plugin.getPluginParameter("GeneralData:TemplatesPrefix");
    }

    public String getOutputFolder() {
        return super.outputFolder;
    }
}

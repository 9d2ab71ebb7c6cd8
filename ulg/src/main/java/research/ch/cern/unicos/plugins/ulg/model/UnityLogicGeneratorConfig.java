/*
 * Holds the Unity logic generator settings, read from plug-in and technical parameters.
 * loadPluginParameters fills every field and must run before the getters return useful values;
 * UnityLogicGenerator calls it on each reconnect. Most paths are built by plain string joining
 * onto folders set by the base class. One group of paths comes from the UnityCodeGenerator
 * technical parameters, so instance files are found in that generator's output folder.
 */
package research.ch.cern.unicos.plugins.ulg.model;

import java.io.File;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPlcLanguage;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * Spring creates one shared instance, and it is injected into UnityLogicGenerator.
 */
@Service
public class UnityLogicGeneratorConfig extends PluginConfig {

    private int fmOrderFirstIndex;
    private int fmIdFirstIndex;
    private SchneiderPlcLanguage generationLanguage;
    private String versioningTemplatePath;
    private String sectionDescTemplatePath;
    private String pcoDeclarationScript;
    private String outputFilePath;
    private String instanceCommFilePath;
    private String instanceFile1Path;
    private String instanceFile2Path;
    private File commonTemplatesFolder;
    private File fbdTemplatesFolder;
    private File stTemplatesFolder;
    private File commonTemplatesStandardFolder;
    private File stTemplatesStandardFolder;
    private boolean validateOutput;

    @Override
    public void loadPluginParameters(final AGenerationPlugin plugin) throws GenerationException {
        // The base load must run first, because it sets the templates and output folders used in
        // every path below.
        super.loadPluginParameters(plugin);

        // Integer.parseInt throws NumberFormatException if either index parameter is missing or
        // not a whole number.
        fmOrderFirstIndex = Integer.parseInt(plugin.getPluginParameter("GeneralData:FmOrderFirstIndex"));
        fmIdFirstIndex = Integer.parseInt(plugin.getPluginParameter("GeneralData:FmIdFirstIndex"));
        // The folder and parameter are joined without a separator, so "/t/" plus "Common" gives
        // "/t/Common"; the folder value must end with a separator.
        commonTemplatesFolder = new File(getTemplatesFolder()
                + getNotEmptyParameter(plugin, "Templates:CommonTemplatesFolder"));
        fbdTemplatesFolder = new File(getTemplatesFolder()
                + getNotEmptyParameter(plugin, "Templates:FBDTemplatesFolder"));
        stTemplatesFolder = new File(getTemplatesFolder() + getNotEmptyParameter(plugin, "Templates:STTemplatesFolder"));

        // The generator compares this value's toString with "FBD" to reject custom user logic
        // templates.
        generationLanguage = SchneiderPlcLanguage.getInstance(plugin
                .getPluginParameter("GeneralData:GenerationLanguage"));
        // These two template paths add an explicit separator after the common folder, so the
        // parameter needs only the file name.
        versioningTemplatePath = commonTemplatesFolder.getAbsolutePath() + File.separator
                + plugin.getPluginParameter("Templates:VersioningTemplate");
        sectionDescTemplatePath = commonTemplatesFolder.getAbsolutePath() + File.separator
                + plugin.getPluginParameter("Templates:SectionDescTemplate");
        pcoDeclarationScript = templatesFolder + plugin.getPluginParameter("Templates:PCODeclarationScript");
        // The output file sits directly under the base output folder, which writeSectionsToFile
        // also uses for the split programs.
        outputFilePath = outputFolder + getNotEmptyParameter(plugin, "OutputParameters:OutputFile");
        commonTemplatesStandardFolder = new File(templatesFolder
                + plugin.getPluginParameter("Templates:CommonTemplatesStandardFolder"));
        stTemplatesStandardFolder = new File(templatesFolder
                + plugin.getPluginParameter("Templates:STTemplatesStandardFolder"));

        // A separator is appended here, so the three instance file names below need no leading
        // separator.
        final String instanceOutputFolder = AbsolutePathBuilder
                .getTechnicalPathParameter("UnityCodeGenerator:OutputParameters:OutputFolder")
                + File.separator;

        instanceCommFilePath = instanceOutputFolder
                + plugin.getXMLConfig().getTechnicalParameter(
                        "UnityCodeGenerator:OutputParameters:OutputCommunicationFile");

        instanceFile1Path = instanceOutputFolder
                + plugin.getXMLConfig().getTechnicalParameter("UnityCodeGenerator:OutputParameters:OutputFile1");
        instanceFile2Path = instanceOutputFolder
                + plugin.getXMLConfig().getTechnicalParameter("UnityCodeGenerator:OutputParameters:OutputFile2");

        // A missing or non-"true" parameter gives false, which turns off schema validation of the
        // written file.
        validateOutput = Boolean.parseBoolean(plugin.getXMLConfig().getTechnicalParameter(
                "UnityCodeGenerator:ValidationData:SchemaValidation"));
    }

    public int getFmOrderFirstIndex() {
        return fmOrderFirstIndex;
    }

    public int getFmIdFirstIndex() {
        return fmIdFirstIndex;
    }

    public SchneiderPlcLanguage getGenerationLanguage() {
        return generationLanguage;
    }

    public String getVersioningTemplatePath() {
        return versioningTemplatePath;
    }

    public String getSectionDescTemplatePath() {
        return sectionDescTemplatePath;
    }

    /**
     * Returns the same field as getPcoDeclarationScript.
     */
    public String getThePCODeclarationScript() {
        return pcoDeclarationScript;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public String getInstanceFile1Path() {
        return instanceFile1Path;
    }

    public String getInstanceFile2Path() {
        return instanceFile2Path;
    }

    public String getInstanceCommFilePath() {
        return instanceCommFilePath;
    }

    public File getCommonTemplatesFolder() {
        return commonTemplatesFolder;
    }

    public File getFbdTemplatesFolder() {
        return fbdTemplatesFolder;
    }

    public File getStTemplatesFolder() {
        return stTemplatesFolder;
    }

    public File getCommonTemplatesStandardFolder() {
        return commonTemplatesStandardFolder;
    }

    public File getStTemplatesStandardFolder() {
        return stTemplatesStandardFolder;
    }

    public String getPcoDeclarationScript() {
        return pcoDeclarationScript;
    }

    public boolean isValidateOutput() {
        return validateOutput;
    }
}

/*
 * Builds a Unity Pro logic file from PCO devices and section templates. reconnectConfiguration
 * loads the settings and registers the template folders. It also resolves the resources package
 * and takes the PCO devices and template order from a dependency tree that is built once. generate
 * then clears the buffers and runs the declaration, versioning and section-description processing
 * before walking the tree. Text passed to the public write methods collects in four ordered lists
 * plus four single strings. writeSectionsToFile then joins, formats, optionally validates and
 * writes this text, and can split it into several program files. The instance is a lazily created
 * singleton taken from a Spring application context.
 */
package research.ch.cern.unicos.plugins.ulg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.plugins.ALogicGenerator;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderDataValidation;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderProgramUtils;
import research.ch.cern.unicos.cpc.utilities.schneider.UnityDataValidationType;
import research.ch.cern.unicos.cpc.utilities.schneider.formatters.UnityCodeFormatter;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.plugins.interfaces.ILogicPlugin;
import research.ch.cern.unicos.plugins.ulg.model.UnityLogicGeneratorConfig;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.dependencytree.DependencyTreeException;
import research.ch.cern.unicos.utilities.dependencytree.Device;
import research.ch.cern.unicos.utilities.dependencytree.Section;

/**
 * The Unity Logic (code) Generator is a UNICOS plug-in responsible for generating the
 * UNITY Pro project file with the PCO declarations, section descriptions and programs.
 * Each section template is processed and the respective code is written to the Unity Pro file.
 * 
 */
@Component
public final class UnityLogicGenerator extends ALogicGenerator implements ILogicPlugin {

    /**
     * The plug-in identifier.
     */
    public static final String PLUGIN_ID = "UnityLogicGenerator";
    /**
     * The logger of the class.
     */
    private static final Logger LOGGER = Logger.getLogger(UnityLogicGenerator.class.getName());
    /**
     * The application context file for Spring configuration
     */
    private static final String APP_CONTEXT = "spring/unity-logic-generator.xml";
    /**
     * The plug-in instance.
     */
    private static UnityLogicGenerator plugin;
    
    /**
     * Buffers are appended in call order and written in a fixed order: PCO declarations, section
     * descriptions, programs, then variables; clearBuffers empties them at the start and end of
     * each generate run.
     */
    private final List<String> theVectorBufferPcoDeclarations = new ArrayList<String>();
    private final List<String> theVectorBufferSectionDesc = new ArrayList<String>();
    private final List<String> theVectorBufferPrograms = new ArrayList<String>();
    private final List<String> theVectorBufferVariables = new ArrayList<String>();
    /**
     * Fetched once when the instance is created, so every run shares the same processor instance.
     */
    private final GenerationProcessor theGenerationProcessor = GenerationProcessor.getInstance();
    /**
     * Vector with the devices to be generated.
     */
    private List<Device> deviceVector;
    /**
     * The list of templates execution order.
     */
    private List<String> templatesExecOrder;
    /**
     * The selection configuration holder.
     */
    private XMLConfigMapper theXMLConfigMapper;
    /**
     * The project instances.
     */
    private IInstancesFacade theUnicosProject;
    
    /**
     * These four strings are replaced by each write call, so the last value wins; clearBuffers
     * does not reset them, so a run that never sets one reuses the previous run's value.
     */
    private String header;
    private String footer;
    private String variableHeader;
    private String variableFooter;

    @Autowired
    private SchneiderProgramUtils programUtils;
    
    @Autowired
    private UnityCodeFormatter unityCodeFormatter;

    @Autowired
    private UnityLogicGeneratorConfig unityLogicGeneratorConfig;

    @Autowired
    private SchneiderDataValidation schneiderDataValidation;

    /**
     * Instances come from the Spring context loaded in getPluginManager, which also fills the
     * autowired fields below.
     */
    private UnityLogicGenerator() {
        // Nothing to do here.
    }
    
    /**
     * Gets the plug-in instance, loading it from the Spring application context if needed.
     */
    public static UnityLogicGenerator getPluginManager() {
        // The first call loads the context and caches the bean; later calls return the cached
        // instance without reloading.
        if (plugin == null) {
            plugin = loadSpringAppContext(UnityLogicGenerator.class, APP_CONTEXT);
        }

        return plugin;
    }

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    /*
     * (non-Javadoc)
     * @see research.ch.cern.unicos.cpc.plugins.ALogicGenerator#getTargetLocation()
     */
    @Override
    public String getTargetLocation() {
        // A relative output path is resolved against the current working directory.
        final File outputFile = new File(unityLogicGeneratorConfig.getOutputFilePath());
        return outputFile.getAbsolutePath();
    }

    /**
     * Gets all the parameters (from the plug-ins and logic generator elements).
     * It also creates the output folder if it doesn't already exists.
     * @throws GenerationException if the ResourcesPackageConfig creation fails.
     */
    @Override
    protected void reconnectConfiguration() throws GenerationException {
        // The XML config and project must be taken before the plug-in settings are loaded, because
        // later steps read both.
        theXMLConfigMapper = super.getXMLConfig();
        theUnicosProject = super.getUnicosProject();

        unityLogicGeneratorConfig.loadPluginParameters(this);
        
        // Each call adds these five folders to the template search paths of the shared
        // TemplatesProcessor.
        TemplatesProcessor.getInstance().addSystemPath(unityLogicGeneratorConfig.getCommonTemplatesFolder());
        TemplatesProcessor.getInstance().addSystemPath(unityLogicGeneratorConfig.getFbdTemplatesFolder());
        TemplatesProcessor.getInstance().addSystemPath(unityLogicGeneratorConfig.getStTemplatesFolder());
        TemplatesProcessor.getInstance().addSystemPath(unityLogicGeneratorConfig.getCommonTemplatesStandardFolder());
        TemplatesProcessor.getInstance().addSystemPath(unityLogicGeneratorConfig.getStTemplatesStandardFolder());

        try {
            // The resources package is looked up in the folder that holds the XML configuration
            // file.
            resourcesConfig = ResourcesPackageConfig.getInstance(theXMLConfigMapper.getConfigResource().getFile()
                    .getParentFile().getAbsolutePath());
        } catch (ResourcesPackageConfigException | IOException e) {
            LOGGER.log(Level.SEVERE, "Exception getting the ResourcesPackageConfig instance", e);
            // Only the message of the cause is carried into the GenerationException; the full
            // stack trace goes to the log above.
            throw new GenerationException(e.getMessage());
        }

        // Ensuring that the output directory exists
        final File outputDir = new File(unityLogicGeneratorConfig.getOutputFolder());
        // A folder that cannot be created only produces a warning, and generation goes on.
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                writeWarningInUABLog("The output folder could not be created: " + outputDir.getAbsolutePath());
            }
        }

        // The tree is built only when none exists, so later runs reuse the tree from the first
        // run.
        if (theDependencyTree == null) {
            theDependencyTree = buildDependencyTree(true);
        }

        try {
            deviceVector = theDependencyTree.getPCODependencies();
        } catch (final DependencyTreeException e) {
            LOGGER.log(Level.SEVERE, "Exception getting the PCO dependencies from the dependency tree", e);
            throw new GenerationException(e.getMessage());
        }

        // This order drives the section-description template in generate.
        templatesExecOrder = theDependencyTree.getTemplatesExecOrder();
    }
    
    /*
     * (non-Javadoc)
     * @see research.ch.cern.unicos.cpc.plugins.ALogicGenerator#generate()
     */
    @Override
    protected void generate() throws GenerationException {

        // Initializes the generation
        super.initialize(true);
        
        // Leftover text from an earlier or aborted run is dropped before any template writes into
        // the buffers.
        clearBuffers();
        
        // Validation data is reset so content from a previous run is not validated again.
        schneiderDataValidation.cleanData();

        reconnectConfiguration();
        
        // With no sections selected, no logic file is written, but the post-process template still
        // runs.
        if (!theDependencyTree.areSectionsSelected()) {
            writeWarningInUABLog("The logic file will not be generated (no sections selected)");

            executePostProcessTemplate();
            return;
        }

        // Processes the PCO declarations
        theGenerationProcessor.processPCODeclarationScript(deviceVector,
                unityLogicGeneratorConfig.getPcoDeclarationScript(), unityLogicGeneratorConfig.getFmIdFirstIndex());

        // Processes the versioning template
        TemplatesProcessor.getInstance().processUnicosTemplate(
                unityLogicGeneratorConfig.getVersioningTemplatePath(),
                "VersionNumbers",
                theUnicosProject,
                theXMLConfigMapper);

        // Processes the section descriptions template
        TemplatesProcessor.getInstance().processUnicosTemplate(
                unityLogicGeneratorConfig.getSectionDescTemplatePath(),
                "SectionDesc",
                unityLogicGeneratorConfig.getFmIdFirstIndex(),
                unityLogicGeneratorConfig.getFmOrderFirstIndex(),
                templatesExecOrder,
                unityLogicGeneratorConfig.getGenerationLanguage().toString());

        // Records the resources version and the PCO devices before the tree is processed.
        GenerationLogWriter.write(resourcesConfig.getResourcesVersion(), this.deviceVector);
        // Walks the dependency tree through the base class; processPcoSection below is this
        // class's override of the base per-section step.
        processDependencyTree(false);

        // A backup is made before writeSectionsToFile overwrites the output file.
        createBackupFile(unityLogicGeneratorConfig.getOutputFilePath());

        // Writes all the buffered sections to the program file
        final int total = writeSectionsToFile();

        // The buffers are emptied once their content is on disk, so the post-process template
        // starts with empty lists.
        clearBuffers();

        // Post process template
        executePostProcessTemplate();

        // writeSectionsToFile starts its count at -1, so if no lines are added it stays negative
        // and no results are reported.
        if (total >= 0) {
            setGenerationPercentage(95);
            super.writeGenerationResults(total, unityLogicGeneratorConfig.getOutputFilePath());
        }

    }

    /**
     * Processes a section of a PCO. Custom user logic templates are reported as ignored
     * when the generation language is FBD.
     * @param pco is the PCO object.
     * @param section is the Section object.
     * @throws GenerationInterruptedException if the section processing fails.
     */
    @Override
    protected void processPcoSection(final Device pco, final Section section) throws GenerationInterruptedException {

        // Unflagged sections are skipped before the language check, so they never produce the FBD
        // messages.
        if (!section.getGenerateSection()) {
            return;
        }

        // The check only logs. The section is still handed to the base class, and the user
        // template is reported as ignored.
        if (("FBD".equals(unityLogicGeneratorConfig.getGenerationLanguage().toString()))
                && (section.getUserLogicFilePath() != null)) {
            writeErrorInUABLog("The FBD language does not support custom user logic templates.");
            writeInfoInUABLog("Please remove the CustomLogicSections in the specs or change the generation language to ST. ");
            writeInfoInUABLog("The user logic template '" + section.getUserLogicFilePath() + "' will be ignored.");
        }

        super.processPcoSection(pco, section);
    }
    
    /**
     * Only the lists are cleared; header, footer and the variable header and footer keep their
     * values.
     */
    private void clearBuffers() {
        theVectorBufferPcoDeclarations.clear();
        theVectorBufferSectionDesc.clear();
        theVectorBufferPrograms.clear();
        theVectorBufferVariables.clear();
    }

    public void writeHeader(String theHeader) {
        header = theHeader;
    }

    public void writePcoDeclaration(String thePcoDeclaration) {
        theVectorBufferPcoDeclarations.add(thePcoDeclaration);
    }

    public void writeFooter(String theFooter) {
        this.footer = theFooter;
    }

    public void writeSectionDesc(String theSection) {
        theVectorBufferSectionDesc.add(theSection);
    }

    public void writeProgram(String theProgram) {
        theVectorBufferPrograms.add(theProgram);
    }

    public void writeVariableHeader(String header) {
        this.variableHeader = header;
    }

    public void writeVariable(String theVariable) {
        theVectorBufferVariables.add(theVariable);
    }

    public void writeVariableFooter(String footer) {
        this.variableFooter = footer;
    }

    public SchneiderProgramUtils getSchneiderProgramUtils() {
        return programUtils;
    }
    
    /**
     * Dumps the generated sections to the file.
     */
    protected int writeSectionsToFile() {
        int totalLinesDumped = -1;

        StringBuilder sbuilder = new StringBuilder();

        // The output is header, PCO declarations, section descriptions, footer, programs, variable
        // header, variables, variable footer; this order defines the file layout.
        sbuilder.append(header);
        totalLinesDumped += processBuffer(theVectorBufferPcoDeclarations, sbuilder);
        
        totalLinesDumped += processBuffer(this.theVectorBufferSectionDesc, sbuilder);
        
        sbuilder.append(footer);
        totalLinesDumped += processBuffer(theVectorBufferPrograms, sbuilder);

        sbuilder.append(variableHeader);
        totalLinesDumped += processBuffer(theVectorBufferVariables, sbuilder);
        
        sbuilder.append(variableFooter);
        
        // The formatter can add lines, and its reported count is added to the total so the figure
        // matches the written file.
        String formattedContent = unityCodeFormatter.format(sbuilder);
        totalLinesDumped += unityCodeFormatter.getAdditionalLinesGenerated();
        
        // Drops all whitespace right after each STSource start tag and puts a single CRLF before
        // each end tag: "<STSource>\r\n  x;\r\n  </STSource>" becomes
        // "<STSource>x;\r\n</STSource>".
        String content = formattedContent.replaceAll("<STSource>[\\r\\n\\s]*", "<STSource>").replaceAll("[\\r\\n\\s]*</STSource>", "\r\n</STSource>");

        //Validate XML
        if (unityLogicGeneratorConfig.isValidateOutput()) {
            // The final post-regex content is what gets validated, just before it is written.
            schneiderDataValidation.addData(content, UnityDataValidationType.LOGIC);
            schneiderDataValidation.validate();
        }
        
        WriteOutputFile.WriteXmlFile(unityLogicGeneratorConfig.getOutputFilePath(), content);
        
        // A missing or non-"true" parameter parses as false, which leaves only the single output
        // file.
        if (Boolean.parseBoolean(super.getPluginParameter("GeneralData:GenerateMultipleFiles"))) {

            File[] filesWithVariables = {new File(unityLogicGeneratorConfig
                    .getInstanceCommFilePath()), new File(unityLogicGeneratorConfig.getInstanceFile1Path()), new File(unityLogicGeneratorConfig
                            .getInstanceFile2Path()),};

            // The output folder is joined directly to "Programs_", so it must end with a
            // separator; for "/out/" and application "APP" the programs go to
            // "/out/Programs_APP/".
            programUtils.splitPrograms(super.getApplicationName(), content, unityLogicGeneratorConfig.getOutputFolder()
                    + "Programs_" + super.getApplicationName() + File.separator, filesWithVariables);
        }
        return totalLinesDumped;
    }
}

/*
 * Generates Schneider Unity PLC source files for an application: a communication file, two
 * instance files, a mapped variables file and an IO commissioning file. generate drives the run.
 * It resets the shared buffers and validation data, reloads the configuration and builds the PLC
 * memory mapper. It then runs templates that call back into the write* methods below, most of
 * which append text to a named buffer in the injected PluginBuffers. Each file method concatenates
 * its buffers in a fixed order, optionally formats and queues the text for validation, writes it
 * and, when multiple-file output is on, splits it into per-program files. All steps share the same
 * buffers and flags, so the order of steps in generate matters.
 */
package research.ch.cern.unicos.plugins.ucg;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import research.ch.cern.unicos.cpc.interfaces.IInstanceGenerationPlugin;
import research.ch.cern.unicos.cpc.plugins.AInstanceGenerator;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderDataValidation;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderProgramUtils;
import research.ch.cern.unicos.cpc.utilities.schneider.UnityDataValidationType;
import research.ch.cern.unicos.cpc.utilities.schneider.formatters.UnityCodeFormatter;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.plugins.ucg.model.UnityCodeGeneratorConfig;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Spring component; getPluginManager obtains the instance through loadSpringAppContext, using the
 * context file named in APP_CONTEXT.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
@Component
public class UnityCodeGenerator extends AInstanceGenerator implements IInstanceGenerationPlugin {

    /**
     * Returned by getId, and used to build the parameter names shown in the
     * missing-template-folder error.
     */
    public static final String PLUGIN_ID = "UnityCodeGenerator";
    private static final Logger LOGGER = Logger.getLogger(UnityCodeGenerator.class.getName());
    private static final String APP_CONTEXT = "spring/unity-code-generator.xml";

    /**
     * Shared GenerationProcessor singleton; each instance pass sets its own share of the progress
     * bar on it before processing templates.
     */
    private final GenerationProcessor theGenerationProcessor = GenerationProcessor.getInstance();

    /**
     * Cached instance for getPluginManager; null until its first call.
     */
    private static UnityCodeGenerator plugin = null;

    /**
     * Output path of the instance file in progress. generateInstancesFile sets it before its
     * templates run and getTargetLocation returns it; it is null before the first pass.
     */
    private String currentTargetFile;
    /**
     * Rebuilt from the project on each generate call; null until then, and getPLCMemoryMapper
     * returns it as it is.
     */
    private IPLCMemoryMapper thePLCMemoryMapper;
    private XMLConfigMapper theXMLConfigMapper;
    private IInstancesFacade theUnicosProject;

    @Autowired
    private UnityCodeGeneratorConfig unityCodeGeneratorConfig;

    @Autowired
    private SchneiderProgramUtils programUtils;

    @Autowired
    private PluginBuffers buffers;

    @Autowired
    private UnityCodeFormatter unityCodeFormatter;

    @Autowired
    private SchneiderDataValidation schneiderDataValidation;

    /**
     * Loads the Spring context on the first call and caches the result; later calls return the
     * cached instance without reloading.
     */
    public static UnityCodeGenerator getPluginManager() {
        if (plugin == null) {
            plugin = loadSpringAppContext(UnityCodeGenerator.class, APP_CONTEXT);
        }
        return plugin;
    }

    /**
     * Connects the initial information needed to perform the generation with the current
     * configuration.
     * @throws GenerationException in the case of an error
     */
    protected void reconnectConfiguration() throws GenerationException {
        // Configuration and project are fetched again on each call so the steps that follow use
        // the values current for this run.
        theXMLConfigMapper = super.getXMLConfig();
        theUnicosProject = super.getUnicosProject();

        // Parameters must be loaded before the folder checks below, which read them.
        unityCodeGeneratorConfig.loadPluginParameters(this);

        // All three template folders are required. An empty or null value in any of them aborts
        // the run, and the message names the parameters built from getId, e.g.
        // 'UnityCodeGenerator:Templates:TemplatesFolder'.
        if (StringUtils.isEmpty(unityCodeGeneratorConfig.getTemplatesFolder())
                || StringUtils.isEmpty(unityCodeGeneratorConfig.getTypeTemplatesFolder())
                || StringUtils.isEmpty(unityCodeGeneratorConfig.getGlobalTemplatesFolder())) {
            throw new GenerationException("The template folders for the code generation are not specified!",
                    "Please verify that the following plug-in parameters are not empty: '" + getId() + ":Templates:TemplatesFolder', '"
                            + getId() + ":Templates:TypeRulesFolder', '" + getId() + ":Templates:GlobalRulesFolder'");
        }

        File outputDir = new File(unityCodeGeneratorConfig.getOutputFolder());
        // A missing output directory is created together with its parents; if that fails, only a
        // warning is logged and the run goes on.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            writeWarningInUABLog("The output directory could not be created: " + outputDir.getAbsolutePath());
        }
    }

    /**
     * Generates the communication, instances, mapped variables and IO commissioning files
     * @throws GenerationException if an error occurs
     */
    @Override
    protected void generate() throws GenerationException {
        super.initialize(true);

        // Emptying the buffers and the IO commissioning vector first keeps text from a previous
        // run out of this one.
        clearBuffers();

        // Drops validation data from earlier runs; each file method queues its own content again
        // when validation is enabled.
        schneiderDataValidation.cleanData();
        this.reconnectConfiguration();

        // Device types to process. generateInstancesFiles later changes this map by removing the
        // types that go to file 1.
        final Map<String, Object> theTypeMap = getPluginParameterMap("UNICOSTypesToProcess");
        try {
            // Built before any file is generated, since getPLCMemoryMapper hands it out during
            // generation and writeMappingStatus reads it at the end.
            thePLCMemoryMapper = new SchneiderPLCMemoryMapper(theUnicosProject);

            GenerationLogWriter.write(resourcesConfig.getResourcesVersion(), theTypeMap, thePLCMemoryMapper);

        } catch (Exception e) {
            final String message = "Exception in the initialization of the SchneiderPLCMemoryMapper: " + e.getMessage();
            LOGGER.log(Level.SEVERE, message, e);
            throw new GenerationException(message);
        }

        // Progress budget: 45% at this point, generateInstancesFiles spreads 35% over its two
        // passes, and the result is 80% below.
        this.setGenerationPercentage(45);

        try {
            // Generates the communication file.
            this.generateCommunicationFile();
            // Generates the file containing all program instances.
            this.generateInstancesFiles(theTypeMap);
            // Generates the file containing the mapped variables
            this.generateMappedVariablesFile();
            this.setGenerationPercentage(80);

            this.setGenerationPercentage(85);

            this.generateIOCommissioningFile();

            // Runs after every file method has queued its data with addData, so one validation
            // pass covers all files.
            validateOutput();

            this.setGenerationPercentage(90);

            // Clears the buffers
            this.clearBuffers();
            // The post-process template runs after the buffers have been emptied.
            this.executePostProcessTemplate();

            this.setGenerationPercentage(95);
        } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
            String msg = "An unexpected error occurred: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            writeErrorInUABLog(msg);
        } catch (InterruptedException e) {
            this.clearInterruptGeneration();
            return;
        } catch (GenerationException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is reported as coming from the Jython templates, with its stack
            // trace.
            writeErrorWithStackTrace("An error occurred in the dialog with Jython scripts. See message below and take corrective actions.", e);
        }

        // Mapping status and results are written only when the base class reports no errors.
        if (!super.errorsFound()) {
            this.thePLCMemoryMapper.writeMappingStatus(Level.INFO);
            this.writeGenerationResults();
        }
    }

    /**
     * Checks everything queued with addData, and only when validation is enabled in the
     * configuration.
     */
    private void validateOutput() {
        if (unityCodeGeneratorConfig.isValidateOutput()) {
            schneiderDataValidation.validate();
        }
    }

    /**
     * Lists the paths of the files enabled in the configuration. Both instance file paths are
     * listed in every case, even when a pass wrote nothing.
     */
    private void writeGenerationResults() {
        super.writeGenerationResultsHeader();
        if (unityCodeGeneratorConfig.isGenerateCommFile()) {
            this.writeInfoInUABLog("Communication file generated in: "
                    + new File(unityCodeGeneratorConfig.getOutputCommFilePath()).getAbsolutePath() + ".");
        }

        this.writeInfoInUABLog("Instances files generated in: ");
        this.writeInfoInUABLog(new File(unityCodeGeneratorConfig.getOutputFilePath1()).getAbsolutePath() + ".");
        this.writeInfoInUABLog(new File(unityCodeGeneratorConfig.getOutputFilePath2()).getAbsolutePath() + ".");

        if (unityCodeGeneratorConfig.isGeneratedMappedVariables()) {
            this.writeInfoInUABLog("Mapped variables file generated in: "
                    + new File(unityCodeGeneratorConfig.getOutputMappedVariablesFilePath()).getAbsolutePath() + ".");
        }

        if (unityCodeGeneratorConfig.isGenerateIoCommissioning()) {
            this.writeInfoInUABLog("IO Commissioning file generated in: "
                    + new File(unityCodeGeneratorConfig.getCommissioningFilePath()).getAbsolutePath() + ".");
        }

        super.writeGenerationResultsInstanceNumber();
    }

    /**
     * Generates the mapped variables file from the variable buffers.
     * @throws InterruptedException if an error in the generation occurs
     */
    private void generateMappedVariablesFile() throws InterruptedException {
        if (!unityCodeGeneratorConfig.isGeneratedMappedVariables()) {
            return;
        }

        // Relies on the base class flag, whereas generateInstancesFiles checks its type map
        // directly.
        if (!super.areDeviceTypesSelected) {
            this.writeWarningInUABLog("The mapped variables file will not be generated (no device types selected)");
            return;
        }

        // Assembly order: file header, variables header, mapped variables, variables footer, file
        // footer. The variables header and footer are the same buffers the instance files use.
        final StringBuilder outputString = new StringBuilder();
        processBuffer(buffers.getBufferMappedVariablesFileHeader(), outputString);
        processBuffer(buffers.getBufferVariablesHeader(), outputString);
        processBuffer(buffers.getBufferMappedVariables(), outputString);
        processBuffer(buffers.getBufferVariablesFooter(), outputString);
        processBuffer(buffers.getBufferMappedVariablesFileFooter(), outputString);

        if (unityCodeGeneratorConfig.isValidateOutput()) {
            // The content is queued for validation exactly as it is written to the file.
            schneiderDataValidation.addData(outputString.toString(), UnityDataValidationType.MAPPING);
        }

        // Unlike the instance and communication files, this file is written without formatting or
        // STSource trimming.
        WriteOutputFile.WriteXmlFile(unityCodeGeneratorConfig.getOutputMappedVariablesFilePath(), outputString.toString());
    }

    /**
     * @param theTypeMap String-&gt;Object Map containing the device types which will be addressed.
     * @throws InterruptedException if an error occurs in the generation
     * @throws GenerationException if an error occurs in the generation
     */
    private void generateInstancesFiles(Map<String, Object> theTypeMap) throws InterruptedException, GenerationException {
        // If no type is selected, only a warning is written and neither instance file is produced.
        if (!areDeviceTypesSelected(theTypeMap)) {
            this.writeWarningInUABLog("The instances file will not be generated (no device types selected).");
            return;
        }
        // Types that go to the first instance file. Each value is overwritten with the selection
        // held for that type in theTypeMap, so file 1 follows the same per-type choice.
        final Map<String, Object> theTypeMapFile1 = getPluginParameterMap("UNICOSTypesForFile1");

        for (final String deviceTypeName : theTypeMapFile1.keySet()) {
            final String generate = theTypeMap.get(deviceTypeName).toString();
            theTypeMapFile1.put(deviceTypeName, generate);
        }

        final int totalDeviceTypes = theTypeMap.keySet().size();
        final int file1DeviceTypes = theTypeMapFile1.keySet().size();

        // File 1 gets a share of the 35% budget in proportion to its type count; multiplying by
        // 1.0 avoids integer division. E.g. 5 of 20 types gives 35 × 0.25 = 8.75%, which leaves
        // 26.25% for file 2.
        final double file1GenerationPercentage = 35. * (file1DeviceTypes / (totalDeviceTypes * 1.0));

        final double file2GenerationPercentage = 35. - file1GenerationPercentage;
        this.generateInstancesFile(theTypeMapFile1, unityCodeGeneratorConfig.getOutputFilePath1(), file1GenerationPercentage);

        // Removing the file 1 types leaves only the remaining types for the second pass; this also
        // changes the map that generate holds.
        for (final String deviceTypeName : theTypeMapFile1.keySet()) {
            theTypeMap.remove(deviceTypeName);
        }

        // Runs between the two passes, because both passes assemble the same buffers in
        // generateInstancesFile.
        buffers.clearFirstInstancesFileBuffers();
        this.generateInstancesFile(theTypeMap, unityCodeGeneratorConfig.getOutputFilePath2(), file2GenerationPercentage);
    }

    /**
     * @param theTypeMap       String-&gt;Object Map containing the device types which will be addressed
     * @param outputFile       String containing the name of the output file
     * @param generationAmount double representing the percentage of the completion of the generation
     * @throws InterruptedException if an error occurs during the generation
     * @throws GenerationException if an error occurs during the generation
     */
    private void generateInstancesFile(Map<String, Object> theTypeMap, String outputFile, double generationAmount)
            throws InterruptedException, GenerationException {
        // If no type is selected, there is no backup, no file, and currentTargetFile stays
        // unchanged.
        if (!areDeviceTypesSelected(theTypeMap)) {
            return;
        }

        // Set before the templates run, so getTargetLocation reports this file while they call
        // back.
        this.currentTargetFile = outputFile;

        // Backup is taken before any content for this file is produced or written.
        this.createBackupFile(outputFile);

        // Applies the progress share that generateInstancesFiles computed for this pass.
        theGenerationProcessor.setTotalGenerationPercentage(generationAmount);
        final int processedDeviceTypes = theGenerationProcessor.processDeviceTypeInstanceTemplates(theTypeMap,
                unityCodeGeneratorConfig.getTemplatesPrefix(),
                unityCodeGeneratorConfig.getTypeTemplatesFolder(), theUnicosProject, this);

        // The version numbers template runs only if at least one device type template was
        // processed. Otherwise a warning is written and the method returns before assembling or
        // writing anything.
        if (processedDeviceTypes != 0) {
            TemplatesProcessor.getInstance().processUnicosTemplate(unityCodeGeneratorConfig.getVersionTemplatePath(), "VersionNumbers",
                    theUnicosProject, theXMLConfigMapper);
        } else {
            this.writeWarningInUABLog("Instances file '" + outputFile
                    + "'was not generated, since none of the device type instance templates was processed (most likely because respective device types were not configured).");
            return;
        }

        final StringBuilder outputString = new StringBuilder();

        // Concatenation order: begin, logic configuration header, resources, task description
        // header, body and footer, logic configuration footer, instances, variables header,
        // variables, variables footer, end.
        processBuffer(buffers.getBufferBegin(), outputString);
        processBuffer(buffers.getBufferLogicConfHeader(), outputString);
        processBuffer(buffers.getBufferResources(), outputString);
        processBuffer(buffers.getBufferTaskDescHeader(), outputString);
        processBuffer(buffers.getBufferTaskDesc(), outputString);
        processBuffer(buffers.getBufferTaskDescFooter(), outputString);
        processBuffer(buffers.getBufferLogicConfFooter(), outputString);

        processBuffer(buffers.getBufferInstancesAndConv(), outputString);

        processBuffer(buffers.getBufferVariablesHeader(), outputString);
        processBuffer(buffers.getBufferVariables(), outputString);
        processBuffer(buffers.getBufferVariablesFooter(), outputString);

        processBuffer(buffers.getBufferEnd(), outputString);

        final String formattedContent = unityCodeFormatter.format(outputString);
        // Removes whitespace and line breaks right after each opening STSource tag and replaces
        // those before a closing tag with one CRLF. E.g. '<STSource>\n  A := 1;\n\n</STSource>'
        // becomes '<STSource>A := 1;\r\n</STSource>'. A closing tag with no whitespace before it
        // is left as is.
        final String fileContent = formattedContent.replaceAll("<STSource>[\\r\\n\\s]*", "<STSource>")
                .replaceAll("[\\r\\n\\s]+</STSource>", "\r\n</STSource>");

        if (unityCodeGeneratorConfig.isValidateOutput()) {
            // Validation receives the unformatted buffer text, not the trimmed content written to
            // the file.
            schneiderDataValidation.addData(outputString.toString(), UnityDataValidationType.INSTANCE);
        }

        WriteOutputFile.WriteXmlFile(outputFile, fileContent);

        // Splitting resolves variables against the communication file, instance file 1 (unless it is the file
        // split) and the logic file, so those paths must be configured whenever multiple-file output is enabled.
        if (unityCodeGeneratorConfig.isGenerateMultipleFiles()) {
            // File.equals drops the file being split from the list. For file 1 only the
            // communication and logic files remain; for file 2 all three are passed.
            final File[] filesWithVariables = Stream.of(new File(unityCodeGeneratorConfig.getOutputCommFilePath()),
                    new File(unityCodeGeneratorConfig.getOutputFilePath1()), new File(unityCodeGeneratorConfig.getLogicFilePath()))
                    .filter(f -> !f.equals(new File(outputFile))).toArray(File[]::new);
            // Program files go to a 'Programs_' folder named after the application. The output
            // folder string is concatenated directly, so it must end with a separator for that
            // folder to sit inside it.
            programUtils.splitPrograms(this.getApplicationName(), fileContent,
                    unityCodeGeneratorConfig.getOutputFolder() + "Programs_" + super.getApplicationName() + File.separator,
                    filesWithVariables);
        }
    }

    /**
     * Generates the communication file from the communication template and the recipe buffers.
     * @throws GenerationInterruptedException if an error occurs in the generation
     */
    private void generateCommunicationFile() throws GenerationInterruptedException {
        if (!unityCodeGeneratorConfig.isGenerateCommFile()) {
            return;
        }

        // Path pieces are joined without separators, e.g. folder 'rules/' and prefix 'U' give
        // 'rules/UCommunication_Template.py'.
        final String templatePath = unityCodeGeneratorConfig.getGlobalTemplatesFolder() + unityCodeGeneratorConfig.getTemplatesPrefix()
                + "Communication_Template.py";

        // Processed before the assembly below, which reads the buffers that the writeCommFile*
        // methods fill.
        theGenerationProcessor.processUnicosTemplate(templatePath, "Communication", theXMLConfigMapper);

        try {
            // A failure in the recipe buffers is logged with its stack trace but does not stop the
            // communication file from being written.
            this.generateRecipeBuffers();
        } catch (GenerationException e) {
            this.writeErrorWithStackTrace("Exception processing the recipe buffers", e);
        }

        final StringBuilder commFileString = new StringBuilder();

        // Concatenation order: header, program, variables header, variables, variables footer,
        // footer.
        processBuffer(buffers.getBufferCommFileHeader(), commFileString);
        processBuffer(buffers.getBufferCommFileProgram(), commFileString);

        processBuffer(buffers.getBufferCommFileVariablesHeader(), commFileString);
        processBuffer(buffers.getBufferCommFileVariables(), commFileString);
        processBuffer(buffers.getBufferCommFileVariablesFooter(), commFileString);

        processBuffer(buffers.getBufferCommFileFooter(), commFileString);

        final String formattedContent = unityCodeFormatter.format(commFileString);
        final String fileContent = formattedContent.replaceAll("<STSource>[\\r\\n\\s]*", "<STSource>")
                .replaceAll("[\\r\\n\\s]+</STSource>", "\r\n</STSource>");

        if (unityCodeGeneratorConfig.isValidateOutput()) {
            schneiderDataValidation.addData(commFileString.toString(), UnityDataValidationType.COMMUNICATION);
        }

        // As the instances file, the communication file is written from the formatted and trimmed
        // content, which the splitting into programs below also uses.
        WriteOutputFile.WriteXmlFile(unityCodeGeneratorConfig.getOutputCommFilePath(), fileContent);

        if (unityCodeGeneratorConfig.isGenerateMultipleFiles()) {
            // Unlike the instance files, no other files are passed for variable lookup when the
            // communication file is split.
            programUtils.splitPrograms(this.getApplicationName(), fileContent,
                    unityCodeGeneratorConfig.getOutputFolder() + "Programs_" + super.getApplicationName() + File.separator);
        }
    }

    /**
     * Resets the buffers and the IO commissioning buffer to a clean state
     */
    private void clearBuffers() {
        buffers.clearBuffers();
        theVectorBufferIOCommissioning.clear();
    }

    /**
     * @return returns the ID of the plugin
     */
    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    /**
     * @return the file currently being generated
     */
    @Override
    public String getTargetLocation() {
        return currentTargetFile;
    }

    /**
     * Each variable goes into both the instance variables buffer and the mapped variables buffer,
     * so both kinds of file carry the same declarations; insertComment is called on the first
     * buffer only.
     */
    @Override
    public void writeVariable(String theText) {
        this.insertComment(buffers.getBufferVariables());
        buffers.getBufferVariables().add(theText);
        buffers.getBufferMappedVariables().add(theText);
    }

    /**
     * Only the first header is kept; later calls are ignored while the dumped flag is set. Here
     * the text is added before insertComment runs.
     */
    @Override
    public void writeVariableHeader(String theText) {
        if (!buffers.isVariablesHeaderDumped()) {
            buffers.getBufferVariablesHeader().add(theText);
            this.insertComment(buffers.getBufferVariablesHeader());
            buffers.setVariablesHeaderDumped(true);
        }
    }

    /**
     * Same first-call-wins rule as writeVariableHeader, applied to the variables footer.
     */
    @Override
    public void writeVariableFooter(String theText) {
        if (!buffers.isVariablesFooterDumped()) {
            buffers.getBufferVariablesFooter().add(theText);
            this.insertComment(buffers.getBufferVariablesFooter());
            buffers.setVariablesFooterDumped(true);
        }
    }

    /**
     * Same first-call-wins rule, applied to the header of the mapped variables file.
     */
    @Override
    public void writeMappedVariableHeader(String theText) {
        if (!buffers.isMappedVariablesHeaderDumped()) {
            buffers.getBufferMappedVariablesFileHeader().add(theText);
            this.insertComment(buffers.getBufferMappedVariablesFileHeader());
            buffers.setMappedVariablesHeaderDumped(true);
        }
    }

    /**
     * Same first-call-wins rule, applied to the footer of the mapped variables file.
     */
    @Override
    public void writeMappedVariableFooter(String theText) {
        if (!buffers.isMappedVariablesFooterDumped()) {
            buffers.getBufferMappedVariablesFileFooter().add(theText);
            this.insertComment(buffers.getBufferMappedVariablesFileFooter());
            buffers.setMappedVariablesFooterDumped(true);
        }
    }

    /**
     * Writes into the logic configuration header
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeLogicConfHeader(String theText) {
        this.insertComment(buffers.getBufferLogicConfHeader());
        buffers.getBufferLogicConfHeader().add(theText);

    }

    /**
     * Writes into the logic configuration footer
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeLogicConfFooter(String theText) {
        this.insertComment(buffers.getBufferLogicConfFooter());
        buffers.getBufferLogicConfFooter().add(theText);
    }

    /**
     * Writes into the resources section
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeResourceInfo(String theText) {
        this.insertComment(buffers.getBufferResources());
        buffers.getBufferResources().add(theText);
    }

    @Override
    public void writeTaskDescHeader(String theText) {
        this.insertComment(buffers.getBufferTaskDescHeader());
        buffers.getBufferTaskDescHeader().add(theText);

    }

    @Override
    public void writeTaskDescFooter(String theText) {
        this.insertComment(buffers.getBufferTaskDescFooter());
        buffers.getBufferTaskDescFooter().add(theText);
    }

    /**
     * Writes into the task description
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeTaskDescInfo(String theText) {
        this.insertComment(buffers.getBufferTaskDesc());
        buffers.getBufferTaskDesc().add(theText);
    }

    /**
     * The first header is kept, except that a header from the master device type (matched ignoring
     * case) always replaces the begin buffer. E.g. with master M and types A, M, B called in that
     * order: A's header is stored, M's replaces it, and B's is ignored.
     */
    @Override
    public void writeHeader(String theText) {
        if (!buffers.isHeaderDumped() || theCurrentDeviceType.getDeviceTypeName().equalsIgnoreCase(unityCodeGeneratorConfig.getMasterType())) {
            buffers.getBufferBegin().clear();
            buffers.getBufferBegin().add(theText);
            this.insertComment(buffers.getBufferBegin());
            buffers.setHeaderDumped(true);
        }
    }

    /**
     * Same rule as writeHeader, for the end buffer; here insertComment runs before the text is
     * added, the reverse of writeHeader.
     */
    @Override
    public void writeFooter(String theText) {
        if (!buffers.isFooterDumped() || theCurrentDeviceType.getDeviceTypeName().equalsIgnoreCase(unityCodeGeneratorConfig.getMasterType())) {
            buffers.getBufferEnd().clear();
            this.insertComment(buffers.getBufferEnd());

            buffers.getBufferEnd().add(theText);
            buffers.setFooterDumped(true);
        }
    }

    /**
     * Writes into instance section
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeInstanceInfo(String theText) {
        this.insertComment(buffers.getBufferInstancesAndConv());
        buffers.getBufferInstancesAndConv().add(theText);
    }

    /**
     * Caches the IO commissioning information in the commissioning buffer.
     * @param theText the piece of code to be dumped into the file
     */
    @Override
    public void writeCommissioningInfo(String theText) {
        // The text is stored in the base class IO commissioning vector, which clearBuffers empties
        // along with the other buffers.
        this.insertComment(buffers.getBufferInstancesAndConv());
        theVectorBufferIOCommissioning.add(theText);
    }

    /**
     * Only the first communication file header is kept until the dumped flag is reset.
     */
    @Override
    public void writeCommFileHeader(String theText) {
        if (!buffers.isCommFileHeaderDumped()) {
            buffers.getBufferCommFileHeader().add(theText);
            this.insertComment(buffers.getBufferCommFileHeader());
            buffers.setCommFileHeaderDumped(true);
        }
    }

    /**
     * Only the first communication file footer is kept until the dumped flag is reset.
     */
    @Override
    public void writeCommFileFooter(String theText) {
        if (!buffers.isCommFileFooterDumped()) {
            buffers.getBufferCommFileFooter().add(theText);
            this.insertComment(buffers.getBufferCommFileFooter());
            buffers.setCommFileFooterDumped(true);
        }
    }

    /**
     * Unlike the header and footer, program text is appended on every call.
     */
    @Override
    public void writeCommFileProgram(String theText) {
        this.insertComment(buffers.getBufferCommFileProgram());
        buffers.getBufferCommFileProgram().add(theText);
    }

    @Override
    public void writeCommFileVariablesHeader(String theText) {
        this.insertComment(buffers.getBufferCommFileVariables());
        buffers.getBufferCommFileVariablesHeader().add(theText);
    }

    @Override
    public void writeCommFileVariablesFooter(String theText) {
        this.insertComment(buffers.getBufferCommFileVariables());
        buffers.getBufferCommFileVariablesFooter().add(theText);
    }

    @Override
    public void writeCommFileVariables(String theText) {
        this.insertComment(buffers.getBufferCommFileVariables());
        buffers.getBufferCommFileVariables().add(theText);
    }

    /**
     * The ST, FBD and SFC header and footer callbacks are passed on to SchneiderProgramUtils
     * instead of a buffer.
     */
    @Override
    public void writeStHeader(final String header) {
        programUtils.writeStHeader(header);
    }

    @Override
    public void writeFbdHeader(final String header) {
        programUtils.writeFbdHeader(header);
    }

    @Override
    public void writeSfcHeader(final String header) {
        programUtils.writeSfcHeader(header);
    }

    @Override
    public void writeStFooter(final String footer) {
        programUtils.writeStFooter(footer);
    }

    @Override
    public void writeFbdFooter(final String footer) {
        programUtils.writeFbdFooter(footer);
    }

    @Override
    public void writeSfcFooter(final String footer) {
        programUtils.writeSfcFooter(footer);
    }

    @Override
    public IPLCMemoryMapper getPLCMemoryMapper() {
        // Null until a generate call reaches the construction of the memory mapper.
        return thePLCMemoryMapper;
    }

}

package research.ch.cern.unicos.plugins.tia.logic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.util.StringUtils;

import research.ch.cern.unicos.cpc.plugins.ALogicGenerator;
import research.ch.cern.unicos.cpc.utilities.siemens.GroupAssigner;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.siemens.formatters.SclCodeFormatter;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.plugins.tia.logic.model.TIALogicConfig;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.dependencytree.DependencyTreeException;
import research.ch.cern.unicos.utilities.dependencytree.Device;
import research.ch.cern.unicos.utilities.dependencytree.Section;

/**
 * The TIALogicGenerator plugin generates S7 TIA SCL code from Unicos template projects
 *
 */
@Named
public class TIALogicGenerator extends ALogicGenerator {	

/**
 * Plugin Identifier
 */
    public static final String PLUGIN_ID = "TIALogicGenerator";

    private static final String APP_CONTEXT = "spring/tia-logic-generator.xml";
    
/**
 * Plugin connection to XML project configuration
 */
    private XMLConfigMapper theXMLConfigMapper;
/**
 * Plugin connection to Excel project configuration
 */
    private IInstancesFacade theUnicosProject;

    private List<String> headerBuffer = new ArrayList<>();
    private List<String> contentBuffer = new ArrayList<>();
/**
 * Buffer on which SCL Logic blocks/procedures are generated.
 */
    private final List<String> theVectorBufferTIALogic = new ArrayList<>();
/**
 * Buffer on which SCL Symbols tables are generated.
 * Symbols are generated but not written.
 */
    private final List<String> theVectorBufferSymbols = new ArrayList<>();
    
    private List<Device> deviceVector;
    private GroupAssigner groupAssigner;
    
	/**
	 * Plugin configuration Java Class
	 */
    @Inject
    private TIALogicConfig pluginConfig;

    /**
     * Stores plugin instance
     */
    private static TIALogicGenerator plugin = null;

    /**
     * SCL Code Formatter
     */
    @Inject
    private SclCodeFormatter sclFormatter;
    
    /**
     * Every output file is written with this charset.
     */
    private static final String DEFAULT_CHARSET_NAME = "UTF-8";
    
    private static final Logger LOGGER = Logger.getLogger(TIALogicGenerator.class.getName());

    /**
     * Private constructor.
     */
    private TIALogicGenerator() {
    }

    /**
     * Gets the only instance of the plugin
     *
     * @return the plugin instance
     */
    public static TIALogicGenerator getPluginManager() {
        // Built from the Spring context at APP_CONTEXT on the first call only; every later call
        // returns that same instance.
        if (plugin == null) {
            plugin = loadSpringAppContext(TIALogicGenerator.class, APP_CONTEXT);
        }
        return plugin;
    }
    
	/**
	 * Method to reconnect S7FunctionsAPI to the new Generation
	 * It will reconnect also the XML Configuration and load global parameters
	 */
	protected void reconnectConfiguration() throws GenerationException
	{
		theXMLConfigMapper = super.getXMLConfig();
		theUnicosProject = super.getUnicosProject();

		// Load the plugin parameters
		pluginConfig.loadPluginParameters(this);

		// An empty GlobalFilesToProcess map stops generation here, before the output folder is
		// created or the dependency tree is built.
		if (pluginConfig.getGlobalTypeMap().isEmpty()) {
			throw new GenerationException("There are no code generation Global rules provided!");
		}

		// Ensure that the output dir exists
		File outputDir = new File(pluginConfig.getOutputFolder());
		// If the folder cannot be created, only a warning is logged and generation continues.
		// Files are still written into this folder later.
		if (!outputDir.exists()) {
			boolean bCreated = outputDir.mkdirs();
			if (!bCreated) {
				writeWarningInUABLog("The output folder could not be created: " + outputDir.getAbsolutePath());
			}
		}

        // reconnect S7Functions with new Unicos Project Information
        S7Functions.initialize();
        
		// The dependency tree is built once and kept for later generations. The PCO device list
		// below is re-read on every call.
		if (theDependencyTree == null)
		{
			theDependencyTree = buildDependencyTree();
		}
		
		try {
			deviceVector = theDependencyTree.getPCODependencies();
		} catch (DependencyTreeException e) {
			LOGGER.log(Level.SEVERE, "Exception getting the PCO dependencies from the DependencyTree", e);
			// Only the message is passed on; the full stack trace is in the log entry just above.
			throw new GenerationException(e.getMessage());
		}
	}

    
    /**
     * Main Plugin Generation Method
     */
    @Override
    protected void generate() throws GenerationException {
    	//Mark that generation procedure is started
        super.initialize(true);
        
        reconnectConfiguration();
        
        // Created after reconnectConfiguration because it needs theUnicosProject. getGroup and
        // getTsamp depend on it, so they work only once generate has reached this point.
        groupAssigner = new GroupAssigner(theUnicosProject);

        // Empties the logic buffer so that text left from an earlier run does not end up in the
        // first global file.
        clearBuffers();

        GenerationLogWriter.write(resourcesVersion, deviceVector, new String[]{});

        // set the template search path.
        TemplatesProcessor.getInstance().addSystemPath(new File(pluginConfig.getCommonTemplatesFolder()));
        TemplatesProcessor.getInstance().addSystemPath(new File(pluginConfig.getPcoTemplatesFolder()));
        TemplatesProcessor.getInstance().addSystemPath(new File(pluginConfig.getDependentLogicTemplatesFolder()));
        TemplatesProcessor.getInstance().addSystemPath(new File(pluginConfig.getPcoStandardTemplatesFolder()));
        TemplatesProcessor.getInstance().addSystemPath(new File(pluginConfig.getDependentLogicStandardTemplatesFolder()));

        //Global file generation
        Map<String, Object> theGlobalTypeMap = pluginConfig.getGlobalTypeMap();

		// Generate Global files
		String globalFilesScope = super.getPluginParameter("GeneralData:GlobalFilesGenerationScope");
		// True when the scope is empty or starts with "all " (any case, trailing space included).
		// For example "All sections" gives true and "all" gives false. The flag is passed to every
		// global template.
		boolean generateForAllSections = StringUtils.isEmpty(globalFilesScope)
				|| globalFilesScope.toLowerCase().startsWith("all ");

        for (Map.Entry<String, Object> entry : theGlobalTypeMap.entrySet()) {
            String typeName = entry.getKey();
			// Only the string "true", in any case, enables a type. Values such as "yes" or "1"
			// disable it.
			boolean processType = Boolean.parseBoolean(entry.getValue().toString());
            
            // Checked before each type, so an interruption takes effect between global files.
            checkGenerationInterrupted();

			if (!processType)
			{
                // only processed if enabled.
                writeInUABLog(Level.INFO, "The UNICOS type \"" + typeName + "\" is not used for this generation (user decision).", UserReportGenerator.type.DATA);
                continue;
            }
			// Built by plain concatenation, so the folder must end with a separator. For example
			// "G/" + "TIA_" + "Alarm" gives "G/TIA_Alarm_Template.py".
			String theLogicGlobalTemplateFullPath = pluginConfig.getGlobalTemplatesFolder() + pluginConfig.getTemplatesPrefix() + typeName + "_Template.py";

            writeInfoInUABLog("Processing the Jython script of the " + typeName + " global file");

			// The logic buffer is read right after this call, so whatever the template adds to it
			// becomes this type's file.
			GenerationProcessor.getInstance().processUnicosTemplate(theLogicGlobalTemplateFullPath, typeName,
					new Object[] { deviceVector, theXMLConfigMapper, generateForAllSections });

		StringBuilder outputStringGlobal = new StringBuilder();
		processBuffer(theVectorBufferTIALogic, outputStringGlobal);
		
		// The name comes from the technical parameter OutputFileName_<type> and is appended
		// directly to the output folder.
		String theFileNameGlobal = theXMLConfigMapper.getTechnicalParameter(getId() + ":OutputParameters:OutputFileName_" + typeName);
		String theFullFileNameGlobal = pluginConfig.getOutputFolder()  + theFileNameGlobal;
		
		WriteOutputFile.WriteFile(theFullFileNameGlobal, this.sclFormatter.format(outputStringGlobal), DEFAULT_CHARSET_NAME);
        	// Cleared after each type so that each global file holds only its own template's
        	// output.
        	clearBuffers();
        }
        //Percentage Complete
        setGenerationPercentage(45.0);
        
		// Only the section files are skipped here; the global files have already been written
		// above.
		if (!theDependencyTree.areSectionsSelected()) {
			writeWarningInUABLog("The logic file will not be generated (no sections selected)");
        }
		else {
			// 'Navigates' the DT, section by section and processes each one
			processDependencyTree();
        }
        //Clear the buffers
        clearBuffers();

        // executes the user defined post process template
		executePostProcessTemplate(new Object[0]);

        super.writeGenerationResults(0, pluginConfig.getOutputFolder());
    }

	/**
	 * Generates the Logic file for the section given as a parameter.
	 *
	 * @param pco
	 *            PCO device that owns the section
	 * @param section
	 *            Section being processed
	 *
	 * @throws GenerationInterruptedException
	 *             if the generation is interrupted
	 */
	@Override
	protected void processPcoSection(Device pco, Section section) throws GenerationInterruptedException {
		if (!section.getGenerateSection()) {
			return;
		}
		// The base call fills the logic buffer, which is then written out as one file for this PCO
		// section.
		super.processPcoSection(pco, section);

		StringBuilder outputString = new StringBuilder();
		processBuffer(theVectorBufferTIALogic, outputString, false);
		
		String theFileName = theXMLConfigMapper.getTechnicalParameter(getId() + ":OutputParameters:OutputFileName_" + section.getSectionType());
		String pcoName = pco.getDeviceName();
		// The PCO name is prefixed with no separator. For example PCO "P1" with parameter
		// "_Logic.SCL" gives "P1_Logic.SCL".
		String theOutputFileName = pcoName + theFileName;

		String theFullFileName = pluginConfig.getOutputFolder() + theOutputFileName;
		WriteOutputFile.WriteFile(theFullFileName, sclFormatter.format(outputString), DEFAULT_CHARSET_NAME);

        	// Cleared so that the next section starts from an empty buffer.
        	clearBuffers();
        }
        
	/**
	 * Generates the Logic dependency file <device>_DL.SCL for the section given as a parameter.
	 * 
	 * @param masterPco
	 *            Master PCO device
	 * @param dependentDevice
	 *            Dependent device being processed
	 * @param dependentSection
	 *            Section of the dependent device
	 * 
	 * @throws GenerationInterruptedException
	 *             if the generation is interrupted
	 */
	protected void processDependentSection(Device masterPco, Device dependentDevice, Section dependentSection)
			throws GenerationInterruptedException {
		
		// A section not marked for generation writes no file and leaves the buffer as it is.
		if (!dependentSection.getGenerateSection()) {
			return;
		}
		String userLogicFile = dependentSection.getUserLogicFilePath();

		// A non-empty user logic path is handed to the template as an extra file. A null or empty
		// path runs the template alone.
		if (userLogicFile != null && !"".equals(userLogicFile)) {
			GenerationProcessor.getInstance().processUnicosTemplate(dependentSection.getFilePath(),
					dependentSection.getSectionType(), new File(userLogicFile),
					new Object[] { masterPco, dependentDevice });
		}
		else
			GenerationProcessor.getInstance().processUnicosTemplate(dependentSection.getFilePath(),
					dependentSection.getSectionType(), new Object[] { masterPco, dependentDevice });
		
		StringBuilder outputString = new StringBuilder();
		processBuffer(theVectorBufferTIALogic, outputString, false);
		
		// The file name depends only on the device name. A later section of the same device
		// therefore overwrites the earlier file.
		String theOutputFileName = dependentDevice.getDeviceName() + "_DL.SCL";
		String theFullFileName = pluginConfig.getOutputFolder() + theOutputFileName;
		WriteOutputFile.WriteFile(theFullFileName, sclFormatter.format(outputString), DEFAULT_CHARSET_NAME);
		
		clearBuffers();

	}
    
    /**
     * Returns the Plugin Identifier
     * @see research.ch.cern.unicos.plugins.interfaces.IGenerationPlugin#getId()
     */
    @Override
    public String getId() {
        return TIALogicGenerator.PLUGIN_ID;
    }
    
    /**
     * Writes to the Symbols Buffer
     * @param theText String to add to the buffer text
     */
        public void writeSymbols(String theText) {
    	insertComment(theVectorBufferSymbols); 
    	// clearBuffers does not empty this list, so entries build up for as long as the instance
    	// lives.
    	theVectorBufferSymbols.add(theText);
    }
    
    public static Set<IDeviceInstance> getInstancesFI(String deviceType) {
    	return S7Functions.get_instances_FI(deviceType);
    }

    @Deprecated
    public String getParam(String parameterName){
    	return theXMLConfigMapper.getTechnicalParameter(parameterName);
    }

    public String getTargetDeviceInformationParam(String parameterName, String typeName){
    	return S7Functions.getTargetDeviceInformationParam(parameterName, typeName);
    }
    /**
     * Writes to the TIA Logic file Buffer
     * @param theText String to add to the buffer text
     */
        public void writeTIALogic(String theText) {
    	insertComment(theVectorBufferTIALogic); 
    	theVectorBufferTIALogic.add(theText);
    }
    
    /**
     * Clears the TIA Logic buffer.
     */
    private void clearBuffers() {
    	// Only the logic buffer is emptied; the header, content and symbols lists keep their
    	// entries.
    	theVectorBufferTIALogic.clear();
    }
    
    @Deprecated
  	public String getApplicationInfo(String parameterName) {
  		return theXMLConfigMapper.getApplicationParameter(parameterName);
  	}

	  /**
	   * Method to return S7 group where an instance is assigned
	   * @param name Instance Name
	   */
	  public int getGroup(String name) throws Exception
	  {
		  // groupAssigner is null until generate has run, so calling this earlier throws
		  // NullPointerException.
		  return groupAssigner.getGroup(name);
	  }
	  
	  public float getTsamp(int group)
	  {
		  return groupAssigner.getTsamp(group);
	  }
	  
		public void writeHeader(String text) {
			this.headerBuffer.add(text);
		}
		
		public void writeInstanceInfo(String text) {
			this.contentBuffer.add(text);
		}
}

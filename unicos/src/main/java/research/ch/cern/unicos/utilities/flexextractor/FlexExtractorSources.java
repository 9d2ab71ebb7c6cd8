package research.ch.cern.unicos.utilities.flexextractor;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Named;

import org.python.core.Py;
import org.python.core.PyBoolean;
import org.python.core.PyDictionary;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.ConvertToString;
import research.ch.cern.unicos.utilities.FlexExtractor;
import research.ch.cern.unicos.utilities.JarFileExtractor;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;

/**
 * The Class FlexExtractorSources that provides a wrapper around the Python FlexExtractor engine. The IoC annotation
 * locates the target object so that any component also annotated is later wired by Spring.
 */
@Named
public class FlexExtractorSources implements IFlexExtractorCaller
{
	/**
	 * The Python interpreter on which to execute the developed FlexExtractor functions.
	 */
	private PythonInterpreter interpreter = null;

	/**
	 * Defines the interpreter variable name representing the configuration file.
	 */
	private static final String UAB_CONFIG_FILE_KEY = "UAB_CONFIG_FILE";

	/**
	 * Defines the interpreter variable name representing the input file.
	 */
	private static final String UAB_INPUT_FILE_KEY = "UAB_INPUT_FILE";

	/**
	 * Defines the interpreter variable name representing the output file.
	 */
	private static final String UAB_OUTPUT_FILE_KEY = "UAB_OUTPUT_FILE";

	/**
	 * The key for the configuration file at the keyword list.
	 */
	private static final String CONFIG_FILE_LIST_KEY = "configfile";

	/**
	 * The key for the input file at the keyword list.
	 */
	private static final String INPUT_FILE_LIST_KEY = "inputfile";

	/**
	 * Defines the interpreter variable name representing the input configuration.
	 */
	private static final String INPUT_CONFIG_KEY = "inputConfig";

	/**
	 * Defines the interpreter variable name representing the keyword list.
	 */
	private static final String KEYWORDLIST_KEY = "keywordList";

	/**
	 * Defines the interpreter variable name representing the output configuration.
	 */
	private static final String OUTPUTCONFIG_KEY = "outputConfig";

	/**
	 * Defines the interpreter variable name representing the processed data.
	 */
	private static final String DATA_KEY = "data";

	/**
	 * Defines the interpreter variable name representing the head file.
	 */
	private static final String HEAD_KEY = "head";

	/**
	 * Defines the interpreter variable name representing the tail file.
	 */
	private static final String TAIL_KEY = "tail";

	/**
	 * Defines the interpreter variable name that indicates whether to append output or not.
	 */
	private static final String APPEND_OUTPUT_KEY = "appendOutput";

	/**
	 * The key for the output file at the keyword list.
	 */
	private static final String OUTPUT_FILE_LIST_KEY = "outputfile";

	/**
	 * The key for the parameter argument at the keyword list.
	 */
	private static final String PARAMETER_KEY = "parameter";

	/**
	 * The key for the output processing type.
	 */
	private static final String TYPE_KEY = "type";

	/**
	 * The default temporary location folder.
	 */
	private static final String TMP_DIR_PATH = System.getProperty("java.io.tmpdir");

	/**
	 * Logger for the class.
	 */
	private static final Logger LOGGER = Logger.getLogger(FlexExtractor.class.getName());

	/**
	 * Constructor which initializes the python FlexExtractor engine. Locates it through the Spring provided resource
	 * helpers.
	 *
	 * @throws CouldNotGetFlexExtractorException
	 *             if the FlexExtractor engine could not be found
	 */
	private FlexExtractorSources() throws CouldNotGetFlexExtractorException
	{

		// The engine script has to be on the classpath; if it is not found, construction fails.
		Resource flexEngine = PathMatchingResourceLoader.loadResource("classpath:flexExtractor/FlexExtractor.py");
		if (flexEngine == null)
		{
			throw new CouldNotGetFlexExtractorException("Unable to find the FlexExtractor engine.");
		}

		interpreter = new PythonInterpreter();
		// Sets __name__ to "UAB" before the script runs, so any main-module guard in the script
		// does not fire.
		interpreter.set("__name__", "UAB");
		File resourcesDir;
		try
		{
			// A resource inside a jar cannot be opened as a File, so its folder is extracted to
			// the temp directory first.
			if (flexEngine.getURI().toString().contains(".jar!"))
			{
				flexEngine = getFlexEngineFromJar(flexEngine.getURI().toString());
				resourcesDir = new File(TMP_DIR_PATH + File.separator + "FlexExtractor");
			}
			else
			{
				resourcesDir = new File(flexEngine.getFile().getParent());
			}

			String flexScript = ConvertToString.getString(flexEngine.getInputStream());

			interpreter.exec("import sys");
			// The folder is put on sys.path before the engine script runs, so the script's own
			// imports can be found.
			interpreter.exec("sys.path.extend([\"" + resourcesDir.toURI().getPath() + "\"])");
			interpreter.exec(flexScript);
		}
		catch (IOException e)
		{
			LOGGER.log(Level.SEVERE, "Exception creating the FlexExtractor instance", e);
			throw new CouldNotGetFlexExtractorException(e.getMessage());
		}
	}

	/**
	 * Gets the flex engine from the jar on which its being run.
	 *
	 * @param jarFileUri
	 *            the jar file uri
	 * @return the flex engine from the jar
	 * @throws CouldNotGetFlexExtractorException
	 *             the could not get flex extractor exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private Resource getFlexEngineFromJar(final String jarFileUri) throws CouldNotGetFlexExtractorException, IOException
	{
		// Cuts the URI just after ".jar" and appends "!/" to point at the jar root, for example
		// "jar:file:/a/b.jar!/flexExtractor/FlexExtractor.py" becomes "jar:file:/a/b.jar!/".
		String jarFileName = jarFileUri.substring(0, jarFileUri.indexOf(".jar") + ".jar".length()) + "!/";

		File tmpDir = new File(TMP_DIR_PATH, "");
		if (!tmpDir.exists())
		{
			if (!tmpDir.mkdirs())
			{
				throw new CouldNotGetFlexExtractorException("Error creating a temporary directory for FlexExtractor resources.");
			}
		}
		// deleteOnExit only removes a directory that is empty when the JVM exits.
		tmpDir.deleteOnExit();

		URL url = new URL(jarFileName);
		JarURLConnection conn = (JarURLConnection) url.openConnection();
		JarFile jarFile = conn.getJarFile();

		if (!JarFileExtractor.extractFolder(jarFile, "flexExtractor", tmpDir.getAbsolutePath()))
		{
			throw new CouldNotGetFlexExtractorException("Error extracting the FlexExtractor resources.");
		}

		// The engine is read from the temp directory itself, while the constructor adds a
		// FlexExtractor subfolder to sys.path; both the temp directory and that subfolder end up
		// on the path.
		Resource flexEngine = new FileSystemResource(TMP_DIR_PATH + File.separator + "FlexExtractor.py");
		PySystemState state = interpreter.getSystemState();
		state.path.append(Py.newString(TMP_DIR_PATH));
		return flexEngine;
	}

	/*
	 * (non-Javadoc)
	 * @see research.ch.cern.unicos.utilities.flexextractor.IFlexExtractorCaller#process(EnumMap)
	 */
	@Override
	public void process(final EnumMap<CommandLineOptions, String> parameters) throws FlexExtractorProcessException
	{
		process(parameters.get(CommandLineOptions.CONFIG_FILE), parameters.get(CommandLineOptions.HEAD_FILE), parameters.get(CommandLineOptions.TAIL_FILE),
				parameters.get(CommandLineOptions.INPUT_FILE), parameters.get(CommandLineOptions.OUTPUT_FILE), parameters.get(CommandLineOptions.INPUT_PLUGIN), parameters
						.get(CommandLineOptions.OUTPUT_PLUGIN));

	}

	/**
	 * Replicates call to the flex extractor process.
	 *
	 * @param configFile
	 *            the configuration file
	 * @param headFile
	 *            the head file
	 * @param tailFile
	 *            the tail file
	 * @param inputFile
	 *            the input file
	 * @param outputFile
	 *            the output file
	 * @param inputPlugin
	 *            the input plugin
	 * @param outputPlugin
	 *            the output plugin
	 * @throws FlexExtractorProcessException
	 *             when an exception occurs while processing a flex file
	 */
	private void process(final String configFile, final String headFile, final String tailFile, final String inputFile, final String outputFile,
			final String inputPlugin, final String outputPlugin) throws FlexExtractorProcessException
	{

		// Paths are made absolute before they are handed to the script, so the script does not
		// depend on its working directory.
		interpreter.set(UAB_CONFIG_FILE_KEY, new File(configFile).getAbsolutePath());
		interpreter.set(UAB_INPUT_FILE_KEY, new File(inputFile).getAbsolutePath());
		interpreter.set(UAB_OUTPUT_FILE_KEY, new File(outputFile).getAbsolutePath());

		PyObject config = interpreter.eval("getConfig(" + UAB_CONFIG_FILE_KEY + ")");
		// Element 0 of the getConfig result is a status; -1 and -2 are treated as failure, and
		// elements 2 and 3 are the input and output configurations.
		PyObject retVal = config.__finditem__(0);

		if ((retVal.__cmp__(new PyInteger(-1)) != 0) && (retVal.__cmp__(new PyInteger(-2)) != 0))
		{
			PyDictionary keywordList = new PyDictionary();
			PyList list = new PyList();
			list.add(new File(configFile).getAbsolutePath());
			// Each keyword entry is a pair of a value and the integer 0.
			list.add(new PyInteger(0));
			keywordList.put(CONFIG_FILE_LIST_KEY, list);

			list = new PyList();
			list.add(new File(inputFile).getAbsolutePath());
			list.add(new PyInteger(0));
			keywordList.put(INPUT_FILE_LIST_KEY, list);

			interpreter.set(INPUT_CONFIG_KEY, config.__finditem__(2));
			interpreter.set(KEYWORDLIST_KEY, keywordList);
			interpreter.set(OUTPUTCONFIG_KEY, config.__finditem__(3));

			if (inputPlugin != null)
			{
				interpreter.set("inputPlugin", new PyString(inputPlugin));
			}
			else
			{
				interpreter.set("inputPlugin", Py.None);
			}

			// When inputPlugin is null it is passed as None; element 0 of the result is a status,
			// element 1 the data and element 2 the messages.
			PyObject data = interpreter.eval("getData(" + INPUT_CONFIG_KEY + ", " + KEYWORDLIST_KEY + ", " + UAB_INPUT_FILE_KEY + ", inputPlugin)");

			retVal = data.__finditem__(0);
			// Any negative status from getData aborts the run, and every message is joined into
			// the exception text.
			if (retVal.__cmp__(new PyInteger(0)) < 0)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("The call to the getData() method failed while reading the input file: ");
				sb.append(inputFile).append(". ");
				for (Object message : (PyList) (data.__finditem__(2)))
				{
					sb.append(message.toString()).append(". ");
				}
				throw new FlexExtractorProcessException(sb.toString());
			}

			interpreter.set(DATA_KEY, data.__finditem__(1));

			setInterpreterFile(headFile, HEAD_KEY);
			setInterpreterFile(tailFile, TAIL_KEY);

			// The keyword dictionary is rebuilt for output with four entries: config, input,
			// output and an empty parameter.
			keywordList.clear();
			// This clears the list that is still stored under inputfile, so it is refilled with
			// the config path; it is reused only because it is replaced right after.
			list.clear();
			list.add(new File(configFile).getAbsolutePath());
			list.add(new PyInteger(0));
			keywordList.put(CONFIG_FILE_LIST_KEY, list);
			list = new PyList();
			list.add(new File(inputFile).getAbsolutePath());
			list.add(new PyInteger(0));
			keywordList.put(INPUT_FILE_LIST_KEY, list);
			list = new PyList();
			list.add(new File(outputFile).getAbsolutePath());
			list.add(new PyInteger(0));
			keywordList.put(OUTPUT_FILE_LIST_KEY, list);
			list = new PyList();
			list.add(new PyString(""));
			list.add(new PyInteger(0));
			keywordList.put(PARAMETER_KEY, list);

			interpreter.set(KEYWORDLIST_KEY, keywordList);

			interpreter.set(APPEND_OUTPUT_KEY, new PyBoolean(true));

			PyObject type;

			// An explicit output plugin overrides the type given in the output configuration.
			if (outputPlugin != null)
			{
				type = new PyString(outputPlugin);
			}
			else
			{
				type = ((PyDictionary) config.__finditem__(3)).get(new PyString(TYPE_KEY));
			}

			PyObject parameter = ((PyDictionary) config.__finditem__(3)).get(new PyString(PARAMETER_KEY));
			interpreter.set(TYPE_KEY, type);
			interpreter.set(PARAMETER_KEY, parameter);

			PyObject res = interpreter.eval("generateOutput(" + INPUT_CONFIG_KEY + ", " + OUTPUTCONFIG_KEY + ", " + DATA_KEY + ", " + KEYWORDLIST_KEY + ", "
					+ UAB_OUTPUT_FILE_KEY + ", " + TYPE_KEY + ", " + PARAMETER_KEY + ", None, " + HEAD_KEY + ", " + TAIL_KEY + ")");

			retVal = res.__finditem__(0);

			// Negative generateOutput status raises, and the messages from element 2 are appended
			// with no separator.
			if (retVal.__cmp__(new PyInteger(0)) < 0)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("The call to the generateOutput() method failed.");
				for (Object message : (PyList) (res.__finditem__(2)))
				{
					sb.append(message.toString());
				}
				throw new FlexExtractorProcessException(sb.toString());
			}

			// Cleanup runs only on success; on any exception the interpreter variables keep their
			// values from this call.
			cleanup();
		}
		else
		{
			// The message is built from the path exactly as it was given, not the absolute path.
			throw new FlexExtractorProcessException("The call to the getConfig() method failed: error found when reading the file located at: " + configFile);
		}
	}

	/**
	 * Sets the interpreter file.
	 *
	 * @param filePath
	 *            the file path
	 * @param interpreterFileName
	 *            the interpreter file name
	 * @throws FlexExtractorProcessException
	 *             the flex extractor process exception
	 */
	private void setInterpreterFile(final String filePath, final String interpreterFileName) throws FlexExtractorProcessException
	{
		// A null path and a missing file both bind the name to None, so the script cannot tell the
		// two apart.
		if (filePath == null)
		{
			interpreter.exec(interpreterFileName + " = None");
			return;
		}

		File file = new File(filePath);
		if (!file.exists())
		{
			interpreter.exec(interpreterFileName + " = None");
			return;
		}

		try
		{
			// The whole file content is passed as a single string wrapped in a one-element list.
			PyList stringList = new PyList();
			stringList.add(ConvertToString.getString(file));
			interpreter.set(interpreterFileName, stringList);
		}
		catch (IOException e)
		{
			LOGGER.log(Level.SEVERE, "IO Exception converting the file to string: " + filePath, e);
			throw new FlexExtractorProcessException(e.getMessage());
		}
	}

	/**
	 * Sets the interpreter variables to null to avoid side effects due to parameter reuse among invocations.
	 */
	private void cleanup()
	{
		// inputPlugin, type and parameter are not reset here, so they stay set until the next call
		// overwrites them.
		interpreter.set(UAB_CONFIG_FILE_KEY, null);
		interpreter.set(UAB_INPUT_FILE_KEY, null);
		interpreter.set(UAB_OUTPUT_FILE_KEY, null);
		interpreter.set(INPUT_CONFIG_KEY, null);
		interpreter.set(KEYWORDLIST_KEY, null);
		interpreter.set(OUTPUTCONFIG_KEY, null);
		interpreter.set(DATA_KEY, null);
		interpreter.set(HEAD_KEY, null);
		interpreter.set(TAIL_KEY, null);
		interpreter.set(APPEND_OUTPUT_KEY, null);

		interpreter.cleanup();

		// Only asks the JVM to collect garbage; collection is not guaranteed.
		Runtime.getRuntime().gc();
	}

	@Override
	public void kill()
	{
		// This caller cannot be stopped; kill always throws.
		throw new UnsupportedOperationException("Python interpreter destruction operation is not supported.");
	}

}

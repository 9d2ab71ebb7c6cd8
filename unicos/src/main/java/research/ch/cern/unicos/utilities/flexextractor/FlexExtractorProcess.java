/*
 * Runs the FlexExtractor tool as an external executable, turning an option map into command-line
 * arguments. process builds the command from the executable found under the classpath tool
 * location plus one "-name:value" argument per non-blank option. It runs the tool with the two
 * injected line processors for output and error, then waits for both the process and the output
 * thread before checking the exit code. Failures, including I/O problems, surface as
 * FlexExtractorProcessException, and kill delegates to the inherited process handling.
 */
package research.ch.cern.unicos.utilities.flexextractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.processmanagement.ExecutableProcess;
import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * The Class FlexExtractorProcess.
 */
@Service
public class FlexExtractorProcess extends ExecutableProcess implements IFlexExtractorCaller
{

    /** Logger for the class. */
    private static final Logger LOGGER = Logger.getLogger(FlexExtractorProcess.class.getName());

	/**
	 * Instance to send messages to the UAB Logger component.
	 */
	private static final UABLogger UABLOGGER = UABLogger.getLogger();

    /** The tool location. */
    private static final String TOOL_LOCATION = "classpath*:flexExtractor/Exe/";

    /** The output flush thread. */
    @Inject
    private DefaultOutputLineProcessor outputProcessor;

    /** The error flush thread. */
    @Inject
    private DefaultOutputLineProcessor errorProcessor;

    /*
     * (non-Javadoc)
     * @see research.ch.cern.unicos.utilities.flexextractor.IFlexExtractorCaller#process(EnumMap)
     */
    @Override
    public void process(final EnumMap<CommandLineOptions, String> parameters) throws FlexExtractorProcessException
    {
        List<String> command = new ArrayList<>();
        try
        {

            command.add(getExecutable(TOOL_LOCATION).getAbsolutePath());
            // EnumMap iterates in enum declaration order, so arguments follow CommandLineOptions
            // order, and null or blank values are dropped; for example INPUT_FILE mapped to
            // "a.xml" becomes "-inputfile:a.xml".
            command.addAll(parameters.entrySet().stream().filter(parameter -> (StringUtils.isNotBlank(parameter.getValue())))
                          .map(parameter -> (String.format("-%s:%s", parameter.getKey().getArgumentName(), parameter.getValue())))
                          .collect(Collectors.toList()));

            // Both injected processors are switched to silent mode on every call, before the
            // process is created.
            outputProcessor.setSilentMode(true);
            errorProcessor.setSilentMode(true);

            UABLOGGER.log(Level.INFO, "Executing process: " + StringUtils.join(command, " "));
            createProcess(outputProcessor, errorProcessor, "FlexExtractor*", command);
            int result = waitForProcess();
            // Waiting for the output thread here lets the error text read below be complete when
            // it goes into the exception message.
            waitForOutputProcessorThread();

            // Any exit code but 0 counts as failure; the message carries the tool's error output.
            if (result != 0)
            {
                throw new FlexExtractorProcessException("The execution of FlexExtractor failed. " + errorProcessor.getOutputString());
            }
        }
        catch (IOException e)
        {
            // An IOException (e.g. no executable) is logged and rethrown as a failure.
            String message = "Exception in FlexExtractorProcess: " + e.getMessage();
            LOGGER.log(Level.SEVERE, message, e);
            UABLOGGER.log(Level.SEVERE, message);
            // Only the message travels on; the cause itself is kept only in the SEVERE log entry
            // above.
            throw new FlexExtractorProcessException(message);
        }
    }

    /*
     * (non-Javadoc)
     * @see research.ch.cern.unicos.utilities.flexextractor.IFlexExtractorCaller#kill()
     */
    @Override
    public void kill()
    {
    	// Delegates to the inherited kill of ExecutableProcess.
    	super.kill();
    }
}

package research.ch.cern.unicos.cpc.plcclient;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.processmanagement.ExecutableProcess;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;
import research.ch.cern.unicos.processmanagement.output.IOutputLineProcessor;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * The definition of a PLC Client application which interacts with a PLC. Each PLC has its own implementation for this
 * interface and this class is mainly responsible for executing such binary command line tools provided by each
 * manufacturer.
 * 
 * @param <T>
 *          The type of {@link IOutputLineProcessor} that is used for the output of the process.
 * @see IOutputLineProcessor
 */
public abstract class PlcClient<T extends IOutputLineProcessor> extends ExecutableProcess implements IPlcClient {

  /**
   * Read by log() and pushed to the output processor by setSilentMode(). Changing the field
   * directly skips the processor.
   */
  protected boolean silentMode;

  protected final UABLogger UabLogger = UABLogger.getLogger();

  public abstract int run(String projectPath) throws PlcClientExecutionException, IOException;

  @Override
  public void setSilentMode(boolean value) {
    silentMode = value;
    // The processor must already exist when this is called, because the flag is forwarded to it
    // straight away.
    getOutputLineProcessor().setSilentMode(silentMode);
  }

  @Override
  public String getOutputString() {
    return getOutputLineProcessor().getOutputString();
  }

  /**
   * Messages are dropped while silent mode is on, so subclasses should log through here to respect
   * the flag.
   */
  protected void log(Level level, String message) {
    if (silentMode) {
      return;
    }
    UabLogger.log(level, message);
  }

  /**
   * Called by setSilentMode, getOutputString and executeCommand, so it must not return null.
   */
  protected abstract T getOutputLineProcessor();

  /**
   * Runs the PlcClient process.
   * 
   * @param command
   *          The command to run.
   * @param printHeader
   *          Whether the command's header should be printed.
   * @param projectName
   *          The project the process is run for.
   * @return -1 if the generation was interrupted, otherwise the result of parsing the process results.
   * @throws IOException
   *           In case there is any exception in the process's input/output.
   * @throws TaskExecutionException
   */
  protected int executeCommand(List<String> command, boolean printHeader, String projectName)
      throws IOException, TaskExecutionException {
    // create and configure the output processor
    T outputProcessor = getOutputLineProcessor();
    // Configured before the process is created, so the processor's settings are in place for the
    // first output line.
    configureOutputProcessor(outputProcessor, printHeader);

    // create the process and wait for its completion
    Process process = createProcess(outputProcessor, null, projectName, command);
    int retValue = waitForProcess();

    // Interruption is checked only after waitForProcess returns. A finished process is still
    // parsed normally, even if generation was cancelled.
    if (AGenerationPlugin.isGenerationInterrupted() && process.isAlive()) {
      process.destroy();
      // Only commands that isCompilationStep accepts get the extra kill. Destroying the process
      // alone may not stop a started compilation.
      if (isCompilationStep(command)) {
        killCompilationStep(projectName);
      }
      // The output thread is not awaited and no results are parsed on this path. Callers must
      // treat -1 as "interrupted", not as a process exit code.
      return -1;
    }

    // wait the thread running the output provider to finish
    waitForOutputProcessorThread();

    // parse the process result
    return parseProcessResults(outputProcessor, retValue);
  }

  /**
   * Parse the result of the executed process
   * 
   * @param outputProcessor
   *          The output processor used to receive the input from the executed process
   * @param retValue
   *          The return value code of the executed process
   * @throws TaskExecutionException
   */
  protected abstract int parseProcessResults(T outputProcessor, int retValue) throws TaskExecutionException;

  /**
   * In case something was requested to cancel it, we should force any started compilation to stop, even if it just
   * started.
   * 
   * @param workingDir
   *          The project working directory.
   * 
   * @throws TaskExecutionException
   */
  protected abstract void killCompilationStep(String workingDir) throws TaskExecutionException;

  /**
   * Decides whether a cancelled command also needs killCompilationStep after its process is
   * destroyed.
   */
  protected abstract boolean isCompilationStep(List<String> command);

  /**
   * Configure the output processor for the started process, if needed.
   * 
   * @param outputProcessor
   *          the {@link IOutputLineProcessor} that needs to be configured.
   * @param printHeader
   *          A flag indicating if a header should be printed. Different sub-classes may need different configurations
   *          from the provided header. It's up to them to implement them.
   * @return A configured output processor.
   */
  protected abstract T configureOutputProcessor(T outputProcessor, boolean printHeader);
}

package research.ch.cern.unicos.processmanagement.output;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Reads a process stream line by line, echoes each line to the user log unless silent and keeps
 * the text. One instance per stream (prototype bean).
 */
@Named
@Scope("prototype")
public class DefaultOutputLineProcessor implements IOutputLineProcessor {

  private static final Logger LOGGER = Logger.getLogger(DefaultOutputLineProcessor.class.getName());

  /**
   * This is a StringBuffer because the reading thread appends while other threads call
   * getOutputString.
   */
  private final StringBuffer output = new StringBuffer();

  /**
   * Volatile because it is set on one thread and read or closed from another.
   */
  private volatile BufferedReader reader;

  private volatile boolean silentMode;

  private volatile boolean closed;

  /** Sets the stream and clears the text of a previous stream. */
  @Override
  public void setInputStream(InputStream inputStream) {
    reader = new BufferedReader(new InputStreamReader(inputStream));
    // Clears the text of the previous stream, so a reused instance starts empty.
    output.setLength(0);
    closed = false;
  }

  @Override
  public void run() {
    try {
      String line;
      // Stops at end of stream, or when close() makes readLine throw.
      while ((line = reader.readLine()) != null) {
        output.append(line).append(System.lineSeparator());
        if (!silentMode) {
          UABLogger.getLogger().log(Level.INFO, line);
        }
      }
    } catch (IOException e) {
      // An IOException after close() is the expected way reading stops, so only the other ones are
      // logged.
      if (!closed) {
        LOGGER.log(Level.WARNING, "Error reading the process output", e);
      }
    }
  }

  @Override
  public void close() throws IOException {
    closed = true;
    // setInputStream must come first; otherwise reader is null and this throws.
    reader.close();
  }

  @Override
  public void setSilentMode(boolean silentMode) {
    this.silentMode = silentMode;
  }

  @Override
  public String getOutputString() {
    return output.toString();
  }
}

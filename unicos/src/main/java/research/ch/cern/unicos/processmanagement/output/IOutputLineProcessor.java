package research.ch.cern.unicos.processmanagement.output;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the lines of a process stream on its own thread (see {@link Runnable#run()}).
 */
public interface IOutputLineProcessor extends Runnable {

  /** Sets the stream to read; call before the thread starts. */
  void setInputStream(InputStream inputStream);

  /** Closes the stream, which ends the reading thread. */
  void close() throws IOException;

  /** When silent, the lines are not echoed to the user log. */
  void setSilentMode(boolean silentMode);

  /** The text read so far. */
  String getOutputString();
}

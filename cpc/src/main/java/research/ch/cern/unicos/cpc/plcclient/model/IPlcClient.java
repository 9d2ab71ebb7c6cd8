package research.ch.cern.unicos.cpc.plcclient.model;

import java.io.IOException;

import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;

/** A command line client of a PLC vendor tool. */
public interface IPlcClient {

  /** Runs the client on a PLC project; the parsed result of the process. */
  int run(String projectPath) throws PlcClientExecutionException, IOException;

  /** Silences the client's messages. */
  void setSilentMode(boolean value);

  /** The output the client's process wrote. */
  String getOutputString();
}

/*
 * Collects the sinks through which templates write text into the sections of an instance
 * generator's output files. Besides the write methods, each taking one string, it provides the
 * file being written and the PLC memory mapper. The sections are variables, mapped variables,
 * logic configuration, resources, task descriptions, headers and footers, instance and
 * commissioning information, the parts of the communication file, and ST, FBD and SFC headers and
 * footers.
 */
package research.ch.cern.unicos.cpc.interfaces;

import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/** The sinks an instance generator offers its templates for the sections of its output files. */
public interface IInstanceGenerationPlugin {

  /** The file the templates are writing into. */
  String getTargetLocation();

  IPLCMemoryMapper getPLCMemoryMapper();

  /**
   * Each write method takes text a template produced for the section its name gives.
   */
  void writeVariable(String text);

  void writeVariableHeader(String text);

  void writeVariableFooter(String text);

  void writeMappedVariableHeader(String text);

  void writeMappedVariableFooter(String text);

  void writeLogicConfHeader(String text);

  void writeLogicConfFooter(String text);

  void writeResourceInfo(String text);

  void writeTaskDescHeader(String text);

  void writeTaskDescFooter(String text);

  void writeTaskDescInfo(String text);

  void writeHeader(String text);

  void writeFooter(String text);

  void writeInstanceInfo(String text);

  void writeCommissioningInfo(String text);

  void writeCommFileHeader(String text);

  void writeCommFileFooter(String text);

  void writeCommFileProgram(String text);

  void writeCommFileVariablesHeader(String text);

  void writeCommFileVariablesFooter(String text);

  void writeCommFileVariables(String text);

  void writeStHeader(String text);

  void writeFbdHeader(String text);

  void writeSfcHeader(String text);

  void writeStFooter(String text);

  void writeFbdFooter(String text);

  void writeSfcFooter(String text);
}

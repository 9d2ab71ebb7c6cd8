/*
 * Maps each kind of generated data to the XSD file name used to validate it; INSTANCE and LOGIC
 * share one schema.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

public enum UnityDataValidationType {
  COMMUNICATION("STExchangeFile.xsd"),
  MAPPING("VariablesExchangeFile.xsd"),
  INSTANCE("FMExchangeFile.xsd"),
  LOGIC("FMExchangeFile.xsd");

  private final String fileName;

  UnityDataValidationType(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }
}

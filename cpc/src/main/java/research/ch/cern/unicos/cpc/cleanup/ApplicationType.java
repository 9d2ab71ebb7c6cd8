/*
 * Lists the three PLC application types, each paired with the name that prefixes its resource
 * directories.
 */
package research.ch.cern.unicos.cpc.cleanup;

/**
 * Enumeration of all application types.
 */
public enum ApplicationType {
  S7("S7"),
  TIA("TIA"),
  UNITY("Unity");

  private final String frontendName;

  private ApplicationType(String frontendName) {
    this.frontendName = frontendName;
  }

  public String getFrontendName() {
    return frontendName;
  }
}

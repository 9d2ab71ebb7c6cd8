package research.ch.cern.unicos.cpc.model;

/** The kinds of PLC application the cpc wizard generates for. */
public enum CpcApplicationType {
  /**
   * TIA_PORTAL is a constant of its own, so a switch on SIEMENS does not cover it.
   */
  SCHNEIDER, SIEMENS, TIA_PORTAL, CODESYS
}

/*
 * Binds a TiaPLC element: its PLCType child first, then the children inherited from
 * PLCDeclaration, in propOrder order.
 */
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A Tia PLC declaration. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TiaPLC")
@XmlType(name = "TiaPLC", propOrder = { "plcType", "plcName", "plcNumber", "ipAddress", "uniqueID", "description", "parameterList" })
public class TiaPLC extends PLCDeclaration {

  // The nested type is named TiaPLCType, so it does not clash with the Siemens and Schneider
  // PLCType types.
  @XmlElement(name = "PLCType")
  protected PLCType plcType;

  // Narrows the return type; null when no PLCType child was read.
  @Override
  public PLCType getPLCType() {
    return plcType;
  }

  /** The PLC model, e.g. S7-1500. */
  @XmlType(name = "TiaPLCType")
  public static class PLCType extends Parameter {
  }
}

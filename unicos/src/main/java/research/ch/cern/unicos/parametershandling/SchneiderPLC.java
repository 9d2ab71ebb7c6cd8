/*
 * Binds a SchneiderPLC element: its own PLCType child first, then the children shared through
 * PLCDeclaration, in propOrder order.
 */
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A Schneider PLC declaration. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SchneiderPLC")
@XmlType(name = "SchneiderPLC", propOrder = { "plcType", "plcName", "plcNumber", "ipAddress", "uniqueID", "description", "parameterList" })
public class SchneiderPLC extends PLCDeclaration {

  // The nested type is named SchneiderPLCType, so its schema type stays apart from the other
  // manufacturers' PLCType classes.
  @XmlElement(name = "PLCType")
  protected PLCType plcType;

  // Narrows the base return type; null when no PLCType child was read.
  @Override
  public PLCType getPLCType() {
    return plcType;
  }

  /** The PLC model, e.g. S7-1500. */
  @XmlType(name = "SchneiderPLCType")
  public static class PLCType extends Parameter {
  }
}

package research.ch.cern.unicos.parametershandling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * What the Siemens, TIA and Schneider PLC declarations share: the Name attribute is the PLC name;
 * each has a file of its own under Resources/PlcParams.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class PLCDeclaration {

  @XmlElement(name = "PLCName")
  protected PLCName plcName;
  @XmlElement(name = "PLCNumber")
  protected PLCNumber plcNumber;
  @XmlElement(name = "IPAddress")
  protected IPAddress ipAddress;
  @XmlElement(name = "UniqueID")
  protected UniqueID uniqueID;
  @XmlElement(name = "Description")
  protected Description description;
  /**
   * A repeated element; the getter turns an absent list into an empty one.
   */
  @XmlElement(name = "ParameterList")
  protected List<ParameterList> parameterList;
  /**
   * An XML attribute, separate from the PLCName element; null when the attribute is absent.
   */
  @XmlAttribute(name = "Name")
  protected String name;

  /** The PLC model, e.g. S7-1500. */
  public abstract Parameter getPLCType();

  public PLCName getPLCName() {
    return plcName;
  }

  public PLCNumber getPLCNumber() {
    return plcNumber;
  }

  public IPAddress getIPAddress() {
    return ipAddress;
  }

  public UniqueID getUniqueID() {
    return uniqueID;
  }

  public Description getDescription() {
    return description;
  }

  /** The live list of the PLC's parameter lists. */
  public List<ParameterList> getParameterList() {
    // Created on first use and the same object is returned afterwards, so additions are
    // marshalled.
    if (parameterList == null) {
      parameterList = new ArrayList<>();
    }
    return parameterList;
  }

  public String getName() {
    return name;
  }
}

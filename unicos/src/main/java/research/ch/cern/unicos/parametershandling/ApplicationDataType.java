package research.ch.cern.unicos.parametershandling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Content of the ApplicationData element: application parameter lists and the PLC declarations. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationDataType", propOrder = { "parameterList", "plcDeclarations" })
public class ApplicationDataType {

  // propOrder writes the parameter lists before PLCDeclarations.
  @XmlElement(name = "ParameterList")
  protected List<ParameterList> parameterList;
  @XmlElement(name = "PLCDeclarations")
  protected PLCDeclarations plcDeclarations;

  /** The live list of the application parameter lists (GeneralData, ...). */
  public List<ParameterList> getParameterList() {
    // Created on demand so callers can add to it. It never returns null, and changes go straight
    // into what is marshalled.
    if (parameterList == null) {
      parameterList = new ArrayList<>();
    }
    return parameterList;
  }

  // Null when the file has no PLCDeclarations element.
  public PLCDeclarations getPLCDeclarations() {
    return plcDeclarations;
  }

  public void setPLCDeclarations(PLCDeclarations plcDeclarations) {
    this.plcDeclarations = plcDeclarations;
  }
}

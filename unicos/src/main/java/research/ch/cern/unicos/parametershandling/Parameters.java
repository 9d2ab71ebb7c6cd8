/*
 * Maps the Parameters root element: one ApplicationData element, then any number of ParameterList
 * elements. JAXB binds them through the fields, in that order.
 */
package research.ch.cern.unicos.parametershandling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The application data and the top parameter lists (TechnicalData). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Parameters")
@XmlType(name = "", propOrder = { "applicationData", "parameterList" })
public class Parameters {

  @XmlElement(name = "ApplicationData")
  protected ApplicationDataType applicationData;
  @XmlElement(name = "ParameterList")
  protected List<ParameterList> parameterList;

  // Null when the file has no ApplicationData element; unlike the list, this field is never
  // created on demand.
  public ApplicationDataType getApplicationData() {
    return applicationData;
  }

  /** The live list of the top parameter lists. */
  public List<ParameterList> getParameterList() {
    // Created on first access, so an application without top lists still yields an empty, writable
    // list.
    if (parameterList == null) {
      parameterList = new ArrayList<>();
    }
    return parameterList;
  }
}

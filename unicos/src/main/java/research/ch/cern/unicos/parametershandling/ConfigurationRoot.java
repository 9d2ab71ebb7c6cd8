/*
 * Binds the top-level element to two children: ConfigInfo for identification and Parameters for
 * the rest. Either getter returns null when its element is missing.
 */
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Root element of UnicosApplication.xml. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ConfigurationRoot")
@XmlType(name = "", propOrder = { "configInfo", "parameters" })
public class ConfigurationRoot {

  @XmlElement(name = "ConfigInfo")
  protected ConfigInfo configInfo;
  @XmlElement(name = "Parameters")
  protected Parameters parameters;

  public ConfigInfo getConfigInfo() {
    return configInfo;
  }

  public Parameters getParameters() {
    return parameters;
  }
}

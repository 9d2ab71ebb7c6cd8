package research.ch.cern.unicos.resourcespackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** A device type listed by a resources package config. */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceType {

  /**
   * No setter: JAXB fills the field directly (field access).
   */
  private String name;

  public String getName() {
    return name;
  }
}

/*
 * JAXB root element deviceType of a device type definition, read by field access: the type name
 * and its attribute families, each of which holds AttributeType entries.
 */
package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The root of a device type definition file: its attribute families. */
@XmlRootElement(name = "deviceType")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceType {

  private String deviceTypeName;

  private List<AttributeFamilyType> attributeFamily = new ArrayList<>();

  public String getDeviceTypeName() {
    return deviceTypeName;
  }

  /**
   * Returns the live list, not a copy; it is empty, not null, when the file has no families and
   * nothing else sets it.
   */
  public List<AttributeFamilyType> getAttributeFamily() {
    return attributeFamily;
  }
}

/*
 * JAXB model of one attribute family of a device type definition, read by field access: the family
 * name and the attributes in it.
 */
package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** A family of attributes of a device type definition, e.g. FEDeviceOutputs. */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeFamilyType {

  private String attributeFamilyName;

  /**
   * Starts empty, and the getter hands out this same list, so changes made by a caller change the
   * model itself.
   */
  private List<AttributeType> attribute = new ArrayList<>();

  public String getAttributeFamilyName() {
    return attributeFamilyName;
  }

  public List<AttributeType> getAttribute() {
    return attribute;
  }
}

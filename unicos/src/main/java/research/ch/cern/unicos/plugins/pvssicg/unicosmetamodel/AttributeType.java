package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An attribute of a device type definition, possibly holding nested attributes. The flags have
 * {@code getIs...} getters returning {@link Boolean} so that JXPath sees {@code isCommunicated}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeType {

  private String attributeName;

  private String defaultValue;

  private String primitiveType;

  /**
   * Boolean rather than boolean, so a flag missing from the file stays null instead of false.
   */
  private Boolean isCommunicated;

  private Boolean isEventAttribute;

  /** Whether the attribute is a spec column. */
  private Boolean isSpecificationAttribute;

  /** The data point element the attribute maps to, if any. */
  private String dpeName;

  private List<String> enumValue = new ArrayList<>();

  /**
   * Nested attributes of the same type, so the structure can nest to any depth.
   */
  private List<AttributeType> attribute = new ArrayList<>();

  public String getAttributeName() {
    return attributeName;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getPrimitiveType() {
    return primitiveType;
  }

  public Boolean getIsCommunicated() {
    return isCommunicated;
  }

  public Boolean getIsEventAttribute() {
    return isEventAttribute;
  }

  public Boolean getIsSpecificationAttribute() {
    return isSpecificationAttribute;
  }

  public String getDpeName() {
    return dpeName;
  }

  public List<String> getEnumValue() {
    return enumValue;
  }

  public List<AttributeType> getAttribute() {
    return attribute;
  }
}

package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named value of the configuration; every leaf element of the file is one (attributes Name, Value,
 * Description, isExpertField). The subclasses only give the element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Parameter")
public class Parameter {

  /**
   * An absent attribute stays null; no defaults are set here.
   */
  @XmlAttribute(name = "Name")
  protected String name;
  @XmlAttribute(name = "Value")
  protected String value;
  @XmlAttribute(name = "Description")
  protected String description;
  /**
   * A Boolean object, so an absent isExpertField reads as null rather than false; callers must
   * check for null before unboxing.
   */
  @XmlAttribute(name = "isExpertField")
  protected Boolean isExpertField;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Boolean getIsExpertField() {
    return isExpertField;
  }

  public void setIsExpertField(Boolean isExpertField) {
    this.isExpertField = isExpertField;
  }
}

package research.ch.cern.unicos.parametershandling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly, so the getters and setters play no part in marshalling.
 * The empty type name makes this an anonymous type, reachable only through the ParameterList root
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "items" })
@XmlRootElement(name = "ParameterList")
public class ParameterList {

  // Each child element name maps to one Java type, and items keeps the document order across mixed
  // types. ParameterList appears among its own children, so lists can nest to any depth.
  @XmlElements({ @XmlElement(name = "StringParameter", type = StringParameter.class),
      @XmlElement(name = "IPAddress", type = IPAddress.class),
      @XmlElement(name = "ApplicationNameParameter", type = ApplicationNameParameter.class),
      @XmlElement(name = "PathParameter", type = PathParameter.class),
      @XmlElement(name = "PositiveIntegerParameter", type = PositiveIntegerParameter.class),
      @XmlElement(name = "ParameterList", type = ParameterList.class),
      @XmlElement(name = "HexParameter", type = HexParameter.class),
      @XmlElement(name = "IntegerParameter", type = IntegerParameter.class),
      @XmlElement(name = "OptionalPathParameter", type = OptionalPathParameter.class),
      @XmlElement(name = "DateTimeParameter", type = DateTimeParameter.class),
      @XmlElement(name = "BooleanParameter", type = BooleanParameter.class),
      @XmlElement(name = "ClassParameter", type = ClassParameter.class) })
  protected List<Object> items;
  // Boxed Boolean, so an absent attribute stays null rather than false, and callers must handle
  // null.
  @XmlAttribute(name = "isExpertField")
  protected Boolean isExpertField;
  @XmlAttribute(name = "Description")
  protected String description;
  @XmlAttribute(name = "Name")
  protected String name;

  /**
   * Gets the value of the items property.
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the items property.
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getItems().add(newItem);
   * </pre>
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link ClassParameter }
   * {@link IPAddress }
   * {@link ApplicationNameParameter }
   * {@link HexParameter }
   * {@link ParameterList }
   * {@link PositiveIntegerParameter }
   * {@link StringParameter }
   * {@link IntegerParameter }
   * {@link OptionalPathParameter }
   * {@link DateTimeParameter }
   * {@link PathParameter }
   * {@link BooleanParameter }
   * 
   * 
   */
  public List<Object> getItems() {
    // A document with no child elements leaves the field null. Creating the list here means this
    // getter never returns null.
    if (items == null) {
      items = new ArrayList<Object>();
    }
    return items;
  }

  /**
   * Gets the value of the isExpertField property.
   * 
   * @return
   *         possible object is
   *         {@link Boolean }
   *         
   */
  public Boolean getIsExpertField() {
    return isExpertField;
  }

  /**
   * Sets the value of the isExpertField property.
   * 
   * @param value
   *          allowed object is
   *          {@link Boolean }
   *          
   */
  public void setIsExpertField(Boolean value) {
    this.isExpertField = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return
   *         possible object is
   *         {@link String }
   *         
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   *          
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the name property.
   * 
   * @return
   *         possible object is
   *         {@link String }
   *         
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value
   *          allowed object is
   *          {@link String }
   *          
   */
  public void setName(String value) {
    this.name = value;
  }

}

/*
 * Maps the ConfigInfo element with JAXB field access, so the fields are filled directly. Each
 * child element binds to its own Parameter subclass, and propOrder fixes their order in written
 * XML. An element absent from the file leaves its field null, and the matching getter then returns
 * null.
 */
package research.ch.cern.unicos.parametershandling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Identification of the configuration; its bean properties are the keys of getConfigInfoParameter. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ConfigInfo")
@XmlType(name = "", propOrder = { "name", "version", "date", "description", "contact", "comment", "uniqueID" })
public class ConfigInfo {

  // The Java field names are lower camel case, while the element names here are capitalised, so
  // each needs an explicit name.
  @XmlElement(name = "Name")
  protected Name name;
  @XmlElement(name = "Version")
  protected Version version;
  @XmlElement(name = "Date")
  protected Date date;
  @XmlElement(name = "Description")
  protected Description description;
  @XmlElement(name = "Contact")
  protected Contact contact;
  @XmlElement(name = "Comment")
  protected Comment comment;
  @XmlElement(name = "UniqueID")
  protected UniqueID uniqueID;

  public Name getName() {
    return name;
  }

  public Version getVersion() {
    return version;
  }

  public Date getDate() {
    return date;
  }

  public Description getDescription() {
    return description;
  }

  public Contact getContact() {
    return contact;
  }

  public Comment getComment() {
    return comment;
  }

  public UniqueID getUniqueID() {
    return uniqueID;
  }
}

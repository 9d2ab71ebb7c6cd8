/*
 * Wraps an unmarshalled DeviceType definition. The constructor walks each attribute family and,
 * depth-first, every nested attribute, building spec paths such as Family:Attribute:Nested.
 * Attributes flagged as specification attributes become columns, kept in walk order. Every
 * attribute with a data point element name is indexed to its column, or to null when it is not a
 * column. getSpecificationAttributeFromDpe uses that index: an unknown element throws, while a
 * known element that is no column gives null.
 */
package research.ch.cern.unicos.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.DeviceType;

/** A device type definition with its JXPath context and its spec columns. */
public class UNICOSMetaModelExt implements IUNICOSMetaModel {

  /** No attribute of the definition has the data point element asked for. */
  public static class WrongDpeNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongDpeNameException(String message) {
      super(message);
    }
  }

  private final JXPathContext context;
  /**
   * Filled in depth-first definition order and returned as is by getSpecificationAttributes, so
   * callers get this very list.
   */
  private final List<ISpecificationAttribute> specificationAttributes = new ArrayList<>();
  /** Data point element to its spec column, null for elements that are no spec column. */
  private final Map<String, ISpecificationAttribute> dpes = new HashMap<>();

  public UNICOSMetaModelExt(DeviceType definition) {
    context = JXPathContext.newContext(definition);
    for (AttributeFamilyType family : definition.getAttributeFamily()) {
      for (AttributeType attribute : family.getAttribute()) {
        add(family.getAttributeFamilyName(), attribute);
      }
    }
  }

  /** Adds an attribute and its nested ones; a spec path joins the names with ':'. */
  private void add(String parentPath, AttributeType attribute) {
    // For example, family FEDeviceParameters, attribute Controller Parameters and nested PID Cycle
    // (s) give FEDeviceParameters:Controller Parameters:PID Cycle (s).
    String path = parentPath + ":" + attribute.getAttributeName();
    ISpecificationAttribute column = null;
    // Boolean.TRUE.equals treats an unset (null) flag as false.
    if (Boolean.TRUE.equals(attribute.getIsSpecificationAttribute())) {
      // An empty enumeration list is stored as null, so getEnumValues returns null for every
      // non-enumeration column.
      List<String> enumValues = attribute.getEnumValue().isEmpty() ? null : attribute.getEnumValue();
      column = new SpecificationAttribute(path, attribute.getPrimitiveType(), enumValues);
      specificationAttributes.add(column);
    }
    if (attribute.getDpeName() != null) {
      // The entry is put even when column is null, so a later lookup can tell a known element
      // apart from an unknown one. A later attribute with the same element name replaces the
      // earlier entry.
      dpes.put(attribute.getDpeName(), column);
    }
    for (AttributeType nested : attribute.getAttribute()) {
      // Nested attributes take this attribute's full path as their prefix.
      add(path, nested);
    }
  }

  @Override
  public JXPathContext getContext() {
    return context;
  }

  @Override
  public List<ISpecificationAttribute> getSpecificationAttributes() {
    return specificationAttributes;
  }

  @Override
  public ISpecificationAttribute getSpecificationAttributeFromDpe(String dpeName) throws WrongDpeNameException {
    // containsKey is used rather than a null check because null values mark known elements that
    // are no spec column.
    if (!dpes.containsKey(dpeName)) {
      throw new WrongDpeNameException("No attribute has the data point element '" + dpeName + "'");
    }
    return dpes.get(dpeName);
  }

  /** A spec column of the definition. */
  private static class SpecificationAttribute implements ISpecificationAttribute {
    private final String specsPath;
    private final String primitiveType;
    private final List<String> enumValues;

    SpecificationAttribute(String specsPath, String primitiveType, List<String> enumValues) {
      this.specsPath = specsPath;
      this.primitiveType = primitiveType;
      this.enumValues = enumValues;
    }

    @Override
    public String getSpecsPath() {
      return specsPath;
    }

    @Override
    public String getPrimitiveType() {
      return primitiveType;
    }

    @Override
    public List<String> getEnumValues() {
      return enumValues;
    }
  }
}

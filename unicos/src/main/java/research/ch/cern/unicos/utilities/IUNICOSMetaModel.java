package research.ch.cern.unicos.utilities;

import java.util.List;

import org.apache.commons.jxpath.JXPathContext;

/** A loaded device type definition. */
public interface IUNICOSMetaModel {

  /** A JXPath context on the definition, e.g. for {@code /attributeFamily[attributeFamilyName='FEDeviceOutputs']}. */
  JXPathContext getContext();

  /** The spec columns of the type, in definition order. */
  List<ISpecificationAttribute> getSpecificationAttributes();

  /**
   * The spec column a data point element maps to, or null when the element is no spec column.
   *
   * @throws UNICOSMetaModelExt.WrongDpeNameException if no attribute has that element
   */
  ISpecificationAttribute getSpecificationAttributeFromDpe(String dpeName) throws UNICOSMetaModelExt.WrongDpeNameException;
}

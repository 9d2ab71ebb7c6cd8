package research.ch.cern.unicos.core.extended.bo;

import java.util.Optional;

import javax.inject.Named;

import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;

/** Looks up spec columns in the device type definitions of the current application. */
@Named
public class SpecsBO {

  /** The spec column of that path in the type's definition; empty when the type or the column is unknown. */
  public Optional<ISpecificationAttribute> getSpecAttrModel(String deviceTypeName, String specPath) {
    try {
      // Returns the first column whose path matches exactly. A null specPath throws in the filter
      // as soon as the type has any attribute.
      return DeviceTypeFactory.getInstance().getDeviceType(deviceTypeName).getSpecificationAttributes().stream()
          .filter(a -> specPath.equals(a.getSpecsPath())).findFirst();
    } catch (BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException e) {
      // An unknown type gives empty, the same as an unknown column, so callers need only one
      // check.
      return Optional.empty();
    }
  }
}

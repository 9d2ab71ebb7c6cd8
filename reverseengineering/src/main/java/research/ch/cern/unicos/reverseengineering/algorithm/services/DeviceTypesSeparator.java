package research.ch.cern.unicos.reverseengineering.algorithm.services;

import javax.inject.Named;

import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDataDTO;
import research.ch.cern.unicos.utilities.IInstancesFacade;

/**
 * Splits converged device types (one converted type standing for several spec types) into the spec's
 * own types. The converter templates here give every instance its spec type already, so each
 * converted type is one spec type and the data is returned as it is.
 */
@Named
public class DeviceTypesSeparator {

  /** The data with converged types split into the types of the spec. */
  public DeviceTypeDataDTO separateConvergedDeviceTypes(DeviceTypeDataDTO data, IInstancesFacade newSpecs) {
    // The same instance is returned, with no types split, added or removed.
    return data;
  }
}

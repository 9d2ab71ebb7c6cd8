package research.ch.cern.unicos.utilities;

import java.util.Set;
import java.util.logging.Level;

/** The memory map of a PLC: the addresses given to the devices' elements and resources. */
public interface IPLCMemoryMapper {

  /** The full address of a device element ({@code <instance>_<element>}). */
  String computeAddress(String instanceInfoName) throws CouldNotGetPLCAddressException;

  /** The address mapped to a key of {@link #getAllKeys()}, or null. */
  String getAddress(String instanceInfoName) throws CouldNotGetPLCAddressException;

  /** The keys of the memory map, or null when the mapper keeps none. */
  Set<String> getAllKeys();

  /** Logs how the mapping went. */
  void writeMappingStatus(Level level);
}

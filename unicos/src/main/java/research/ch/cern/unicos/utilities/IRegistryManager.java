package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.util.List;

import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabRegistry;

/** Reads and writes the registry of installed components. */
public interface IRegistryManager {

  /** The installed components (empty when none). */
  List<UabComponent> getUabComponents();

  /** The registry as last read or changed. */
  UabRegistry getUabRegistry();

  /** Writes the registry to its file. */
  void save() throws IOException;
}

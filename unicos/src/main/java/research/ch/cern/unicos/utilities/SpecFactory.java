package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.Spec;

/** Opens specs. */
public final class SpecFactory {

  private SpecFactory() {
  }

  /** Reads the .xlsx or .xml spec at that path afresh. */
  public static IInstancesFacade getSpec(String absolutePath) throws CouldNotOpenSpecsException {
    // Each call parses the file again with no cache, so two calls give independent models, and
    // saving one overwrites what the other saved.
    return new Spec(absolutePath);
  }
}

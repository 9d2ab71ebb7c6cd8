package research.ch.cern.unicos.core.extended.model;

import lombok.Getter;
import lombok.Setter;
import research.ch.cern.unicos.utilities.ISpecChange;

/** One entry of a spec's change history. */
@Getter
@Setter
public class SpecChange implements ISpecChange {

  /**
   * All fields are plain text, and an unset one stays null. Lombok generates the accessors.
   */
  private String version;
  private String date;
  private String user;
  private String comments;
}

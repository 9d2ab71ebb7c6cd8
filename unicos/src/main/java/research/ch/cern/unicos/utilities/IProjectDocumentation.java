package research.ch.cern.unicos.utilities;

import java.util.List;

/** The change history of a spec. */
public interface IProjectDocumentation {

  /** The live list of changes. */
  List<ISpecChange> getSpecChanges();

  /** Appends a change. */
  void addSpecChange(ISpecChange change);
}

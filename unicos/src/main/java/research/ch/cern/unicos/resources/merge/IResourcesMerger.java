package research.ch.cern.unicos.resources.merge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Merges one file of a resources package into the application's copy of it instead of overwriting it. */
public interface IResourcesMerger {

  /** The file it merges, from the application folder with a leading '/', e.g. {@code /Resources/PlcParams/Siemens.xml}. */
  String getResourcePath();

  /** Merges the package's version of the file into the application's file (copied when the application has none). */
  void merge(InputStream packaged, File applicationFile) throws IOException;
}

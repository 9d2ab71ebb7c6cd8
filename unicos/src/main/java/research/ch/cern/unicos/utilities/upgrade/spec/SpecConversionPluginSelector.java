package research.ch.cern.unicos.utilities.upgrade.spec;

import java.util.Optional;

import javax.inject.Named;

import org.apache.commons.io.FilenameUtils;

/** Picks the converter's reader/writer type for a spec file: its format, "xlsx" or "xml". */
@Named
public class SpecConversionPluginSelector {

  /** The type for the file, or empty (the conversion config's own type) for another format. */
  public Optional<String> getPluginName(String specFilePath) {
    // Lower-cased so "Specs.XLSX" gives "xlsx"; a name without an extension gives "" and so empty.
    String extension = FilenameUtils.getExtension(specFilePath).toLowerCase();
    return "xlsx".equals(extension) || "xml".equals(extension) ? Optional.of(extension) : Optional.empty();
  }
}

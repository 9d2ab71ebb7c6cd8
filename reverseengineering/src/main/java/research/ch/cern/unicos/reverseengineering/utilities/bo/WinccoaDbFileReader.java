package research.ch.cern.unicos.reverseengineering.utilities.bo;

import javax.inject.Named;

import research.ch.cern.unicos.core.extended.spec.model.DeviceInstanceAttributeDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeInstanceDTO;

/**
 * Reads a database export whose type field is {@code SYSTEM::[APP#TAG::]Type} and whose instances
 * name themselves in the column named {@value #NAME_COLUMN}.
 */
@Named
public class WinccoaDbFileReader extends WinccoaDbFileToDeviceInstances {

  /** The format column that holds an instance's name. */
  public static final String NAME_COLUMN = "Name";

  /** The text after the last "::", e.g. CPC_AnalogInput of "DIST_1::APP#UNICOS::CPC_AnalogInput". */
  @Override
  protected String getDeviceTypeName(String nameInExportFile) {
    // lastIndexOf is used so that only the final "::" counts. A name without "::" is just trimmed.
    int separator = nameInExportFile.lastIndexOf("::");
    return (separator < 0 ? nameInExportFile : nameInExportFile.substring(separator + 2)).trim();
  }

  @Override
  protected String extractInstanceName(DeviceTypeInstanceDTO instance) {
    DeviceInstanceAttributeDTO name = instance.getAttributes().get(NAME_COLUMN);
    // Null when the line's format has no Name column. The instance is then stored without a name.
    return name == null ? null : name.getValue();
  }
}

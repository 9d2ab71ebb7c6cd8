package research.ch.cern.unicos.utilities.upgrade.spec.custom;

import java.io.IOException;

import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecInitializeParameters;

/**
 * The steps of a spec upgrade that depend on the output format; one bean per format, named
 * {@code specificOperationsHandler_<extension>}.
 */
public interface ISpecificOperationsHandler {

  /** Removes from the output the device-type sheets that the original specs (the backup) have not. */
  void removeSpareDeviceTypeSheets(String specsBackupPath, String specsToUpgradePath)
      throws IOException, SpecFileUpgradeException;

  /** Copies into the output what the converter does not: the change history of the original specs. */
  void cloneSpecificData(SpecInitializeParameters parameters) throws IOException, SpecFileUpgradeException;
}

/*
 * Carries out the format-independent upgrade steps by opening the backup and the output specs
 * through SpecFactory and reading them as spec models, leaving only the physical removal of sheets
 * to each format's subclass. removeSpareDeviceTypeSheets compares the device-type names of the two
 * files. cloneSpecificData replaces the output's change history with the backup's and saves the
 * output. Any failure to open or save a spec is rethrown as SpecFileUpgradeException carrying the
 * original message.
 */
package research.ch.cern.unicos.utilities.upgrade.spec.custom;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecChange;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecInitializeParameters;

/** The format-independent part of the handlers: the specs are read through the spec model. */
abstract class ASpecificOperationsHandler implements ISpecificOperationsHandler {

  @Override
  public void removeSpareDeviceTypeSheets(String specsBackupPath, String specsToUpgradePath)
      throws IOException, SpecFileUpgradeException {
    // Spare types are those in the output but not in the backup: backup {A, B} and output {A, B,
    // C} give {C}.
    Set<String> original = typeNames(open(specsBackupPath));
    Set<String> spare = typeNames(open(specsToUpgradePath));
    spare.removeAll(original);
    // An empty difference leaves the output file untouched.
    if (!spare.isEmpty()) {
      removeSheets(new File(specsToUpgradePath), spare);
    }
  }

  /** Removes the named sheets from the spec file. */
  protected abstract void removeSheets(File spec, Set<String> sheets) throws IOException;

  @Override
  public void cloneSpecificData(SpecInitializeParameters parameters) throws SpecFileUpgradeException {
    List<ISpecChange> history = open(parameters.getSpecsBackupPath()).getProjectDocumentation().getSpecChanges();
    IInstancesFacade output = open(parameters.getSpecsToUpgradePath());
    // The output history is cleared before the backup's entries are added, so they replace it
    // rather than being appended to it.
    output.getProjectDocumentation().getSpecChanges().clear();
    output.getProjectDocumentation().getSpecChanges().addAll(history);
    try {
      // Without this save, the copied history would exist only in the in-memory model.
      output.saveInstances();
    } catch (CouldNotSaveSpecsException e) {
      throw new SpecFileUpgradeException(e.getMessage());
    }
  }

  private static IInstancesFacade open(String path) throws SpecFileUpgradeException {
    try {
      return SpecFactory.getSpec(path);
    } catch (CouldNotOpenSpecsException e) {
      throw new SpecFileUpgradeException(e.getMessage());
    }
  }

  private static Set<String> typeNames(IInstancesFacade spec) {
    // Names are collected into a set, so repeated device types count once.
    return spec.getAllDeviceTypes().stream().map(IDeviceType::getDeviceTypeName).collect(Collectors.toSet());
  }
}

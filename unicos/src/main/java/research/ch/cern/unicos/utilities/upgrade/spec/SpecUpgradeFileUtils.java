package research.ch.cern.unicos.utilities.upgrade.spec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.inject.Named;

import org.apache.commons.io.FilenameUtils;

/**
 * File steps of a spec upgrade. The backup of {@code <dir>/<name>.<ext>} is
 * {@code <dir>/<name>_backup.<ext>}.
 */
@Named
public class SpecUpgradeFileUtils {

  private static final String BACKUP_SUFFIX = "_backup";

  /** True when the path is blank or names no file. */
  public boolean isFlexConfigMissing(String configFilePath) {
    // Null is tested first so a missing setting returns true instead of failing; a folder path
    // also counts as missing.
    return configFilePath == null || configFilePath.isBlank() || !new File(configFilePath).isFile();
  }

  /** Copies the spec model over the output file. */
  public void copySpecsTemplateToOutputDir(String specsModelPath, String outputPath) throws IOException {
    Files.copy(new File(specsModelPath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the specs to their backup and returns the backup's path. */
  public String backupSpecs(String specFilePath) throws IOException {
    File spec = new File(specFilePath).getAbsoluteFile();
    File backup = new File(spec.getParentFile(),
        FilenameUtils.getBaseName(spec.getName()) + BACKUP_SUFFIX + "." + FilenameUtils.getExtension(spec.getName()));
    Files.copy(spec.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return backup.getPath();
  }

  /**
   * Copies the backup of the specs (found by base name, whatever its extension) back to its original
   * name. The given file, when it is an upgraded copy of another format, is deleted.
   */
  public void restoreBackupFile(String specFilePath) throws IOException {
    File spec = new File(specFilePath).getAbsoluteFile();
    String baseName = FilenameUtils.getBaseName(spec.getName());
    File[] backups = spec.getParentFile()
        .listFiles(f -> f.isFile() && FilenameUtils.getBaseName(f.getName()).equals(baseName + BACKUP_SUFFIX));
    if (backups == null || backups.length == 0) {
      throw new FileNotFoundException("There is no backup of " + spec);
    }
    // E.g. backup specs_backup.xml restores specs.xml; if the given file was specs.xlsx, that
    // upgraded copy is then deleted.
    File original = new File(spec.getParentFile(), baseName + "." + FilenameUtils.getExtension(backups[0].getName()));
    Files.copy(backups[0].toPath(), original.toPath(), StandardCopyOption.REPLACE_EXISTING);
    // Delete only when the names differ, or the just-restored file would be removed.
    if (!original.equals(spec)) {
      Files.deleteIfExists(spec.toPath());
    }
  }
}

package research.ch.cern.unicos.utilities.upgrade.spec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FilenameUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.resources.Package;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.upgrade.SpecUpgradeSkippedException;

/**
 * Decides the files of a spec upgrade and backs the specs up. The model and the conversion config
 * are taken from the resources package as unpacked in the application folder (the upgrade copies
 * the newer package there first): by default {@code Resources/Upgrade/Specs_Template.xlsx} (or
 * {@code .xml}) and {@code Resources/Upgrade/specs_upgrade.xml}. A prototype: each user sets its own
 * configuration.
 */
@Named
@Scope("prototype")
public class SpecUpgradeInitializer {

  /** The model and conversion config of the application specs. */
  public static final SpecInitializerConfiguration SPECS_CONFIGURATION =
      new SpecInitializerConfiguration("Specs_Template", "Resources/Upgrade/", "Resources/Upgrade/specs_upgrade.xml");

  /**
   * The application specs' model and config, unless a caller sets another configuration; that
   * setter is why the bean is a prototype.
   */
  private SpecInitializerConfiguration configuration = SPECS_CONFIGURATION;

  @Inject
  private SpecUpgradeFileUtils specUpgradeFileUtils;

  public void setSpecInitializerConfiguration(SpecInitializerConfiguration configuration) {
    this.configuration = configuration;
  }

  /** The upgrade of the specs that {@code GeneralData:InstancesConfigurationFileName} of the application names. */
  public SpecInitializeParameters initializeUpgrade(String applicationPath, UabResource resources, boolean preserveSheets,
      Package... sources) throws IOException, SpecUpgradeSkippedException {
    File application = new File(applicationPath).getAbsoluteFile();
    XMLConfigMapper config = new XMLConfigMapper(new FileSystemResource(new File(application, "UnicosApplication.xml")));
    String specs = config.getApplicationParameter("GeneralData:InstancesConfigurationFileName");
    // A missing parameter gives an empty name, which resolves to the application folder, not a
    // file, so the upgrade is skipped.
    File specsFile = new File(specs == null ? "" : specs);
    // A relative specs path is taken against the application folder, not the working directory.
    return initialize(application, specsFile.isAbsolute() ? specsFile : new File(application, specsFile.getPath()),
        preserveSheets);
  }

  /** The upgrade of opened specs, against the current application's resources. */
  public SpecInitializeParameters initializeUpgrade(IInstancesFacade specs, UabResource resources, boolean preserveSheets,
      Package... sources) throws IOException, SpecUpgradeSkippedException {
    return initialize(currentApplication(), new File(specs.getFilePath()), preserveSheets);
  }

  /** The repair of a specs file against the current application's resources. */
  public SpecInitializeParameters initializeRepair(String specsPath, UabResource resources, boolean preserveSheets,
      Package... vendors) throws IOException, SpecUpgradeSkippedException {
    return initialize(currentApplication(), new File(specsPath), preserveSheets);
  }

  /** The repair of a specs file against the current application's resources. */
  public SpecInitializeParameters initializeRepair(String applicationId, String version, String specsPath,
      boolean preserveSheets, Package... vendors) throws IOException, SpecUpgradeSkippedException {
    return initializeRepair(specsPath, null, preserveSheets, vendors);
  }

  private static File currentApplication() {
    return new File(AbsolutePathBuilder.getAbsolutePath(""));
  }

  private SpecInitializeParameters initialize(File application, File specs, boolean preserveSheets)
      throws IOException, SpecUpgradeSkippedException {
    Path specsPath = specs.getAbsoluteFile().toPath();
    // Checked before the backup, so skipped specs leave no backup file behind.
    if (!specs.isFile()) {
      throw new SpecUpgradeSkippedException("There are no specs to upgrade at " + specsPath, specsPath);
    }
    File modelFolder = new File(application, configuration.getModelDirectory());
    // The .xlsx model wins; .xml is used only when .xlsx is absent and .xml exists, otherwise the
    // .xlsx path stays.
    File model = new File(modelFolder, configuration.getFilePrefix() + ".xlsx");
    if (!model.isFile() && new File(modelFolder, configuration.getFilePrefix() + ".xml").isFile()) {
      model = new File(modelFolder, configuration.getFilePrefix() + ".xml");
    }
    // The output keeps the specs' folder and base name but takes the model's format: specs.xml
    // with an .xlsx model gives specs.xlsx.
    File output = new File(specsPath.getParent().toFile(),
        FilenameUtils.getBaseName(specs.getName()) + "." + FilenameUtils.getExtension(model.getName()));
    // The backup is taken last, so it exists only when parameters are returned; it becomes the
    // converter's input.
    String backup = specUpgradeFileUtils.backupSpecs(specsPath.toString());
    return new SpecInitializeParameters(new File(application, configuration.getUpgradeConfigPath()).getPath(),
        model.getPath(), output.getPath(), backup, preserveSheets);
  }
}

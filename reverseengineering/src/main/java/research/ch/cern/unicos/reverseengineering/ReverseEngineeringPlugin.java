package research.ch.cern.unicos.reverseengineering;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDataDTO;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.reverseengineering.algorithm.configuration.ReverseEngineeringConfiguration;
import research.ch.cern.unicos.reverseengineering.algorithm.services.JythonAttributesConverter;
import research.ch.cern.unicos.reverseengineering.algorithm.services.SpecPopulator;
import research.ch.cern.unicos.reverseengineering.utilities.bo.WinccoaDbFileReader;
import research.ch.cern.unicos.reverseengineering.utilities.model.DeviceTypeFormatDataDTO;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;

/**
 * Reverse engineering: reads a database export, converts each type's records with its template and
 * writes a copy of the application's (empty) spec, filled with the instances and one change entry,
 * into the output folder.
 */
@Named
public final class ReverseEngineeringPlugin extends AGenerationPlugin {

  public static final String PLUGIN_ID = "ReverseEngineering";

  private static final String APP_CONTEXT = "spring/reverse-engineering.xml";
  private static ReverseEngineeringPlugin plugin;

  @Inject
  private ReverseEngineeringConfiguration configuration;
  @Inject
  private WinccoaDbFileReader reader;
  @Inject
  private JythonAttributesConverter converter;
  @Inject
  private SpecPopulator populator;

  /**
   * The constructor is private, so the instance only comes from the Spring context through
   * getPluginManager.
   */
  private ReverseEngineeringPlugin() {
  }

  /** The plug-in, with its Spring context loaded on first use. */
  public static ReverseEngineeringPlugin getPluginManager() {
    if (plugin == null) {
      plugin = loadSpringAppContext(ReverseEngineeringPlugin.class, APP_CONTEXT);
    }
    return plugin;
  }

  @Override
  public String getId() {
    return PLUGIN_ID;
  }

  @Override
  protected void generate() throws GenerationException {
    super.initialize(false);
    // Parameters are reloaded on every run, so configuration edits apply without reloading the
    // plug-in.
    configuration.loadPluginParameters(this);
    DeviceTypeFormatDataDTO formats;
    try {
      // The formats are read before the input is checked, so a bad formats file is reported first.
      formats = DeviceTypeFormatDataDTO.read(Paths.get(configuration.getDeviceTypeFormatsFile()));
    } catch (IOException e) {
      throw new GenerationException("The device type formats " + configuration.getDeviceTypeFormatsFile() + " cannot be read: " + e, e);
    }
    // The input is checked here, so that a missing export fails with its own message before the
    // reader runs.
    if (!Files.isRegularFile(Paths.get(configuration.getInputFile()))) {
      throw new GenerationException("The WinCC OA input file does not exist: " + configuration.getInputFile());
    }
    DeviceTypeDataDTO exported = reader.getWinccoaDbData(configuration.getInputFile(), formats);
    // Conversion adds 20 percentage points to the plug-in's progress.
    DeviceTypeDataDTO converted = converter.convertInstancesAttributesToSpecFormat(exported, configuration, this);

    // The application's spec is only the model and is never written. The output has the same file
    // name in the output folder, for example spec.xml becomes OutputFolder/spec.xml.
    Path model = Paths.get(getUnicosProject().getFilePath());
    Path target = Paths.get(configuration.getOutputFolder(), model.getFileName().toString());
    try {
      Files.createDirectories(target.getParent());
      // An older output of the same name is overwritten.
      Files.copy(model, target, StandardCopyOption.REPLACE_EXISTING);
      IInstancesFacade spec = SpecFactory.getSpec(target.toString());
      // Instances go in first, then the change entry, and only saveInstances writes the file. A
      // failure before that leaves the copied spec in the output folder without the instances or
      // the entry.
      populator.populateSpecs(spec, converted, this, DeviceTypeFactory.getInstance());
      populator.addSpecChange(spec, configuration.getSpecChangeComment());
      spec.saveInstances();
    } catch (IOException | CouldNotOpenSpecsException | CouldNotSaveSpecsException e) {
      throw new GenerationException("The spec " + target + " cannot be written: " + e.getMessage(), e);
    }
    writeInfoInUABLog("The spec " + target + " is filled.");
  }
}

package research.ch.cern.unicos.reverseengineering.algorithm.configuration;

import java.io.File;
import java.util.Objects;

import javax.inject.Named;

import lombok.Getter;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * The reverse engineering parameters ({@code <id>:...}): besides the templates folders and prefix,
 * {@code GeneralData:InputFile} (the database export), {@code GeneralData:DeviceTypeFormatsFile} (its
 * column formats), {@code GeneralData:SpecChangeComment} (optional) and
 * {@code OutputParameters:OutputFolder} (where the filled spec is written).
 */
@Named
@Getter
public class ReverseEngineeringConfiguration extends PluginConfig {

  private String inputFile;
  private String deviceTypeFormatsFile;
  private String specChangeComment;

  @Override
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    super.loadPluginParameters(plugin);
    // Both paths are made absolute here, and every later file check uses these values.
    inputFile = AbsolutePathBuilder.getAbsolutePath(getNotEmptyParameter(plugin, "GeneralData:InputFile"));
    deviceTypeFormatsFile = AbsolutePathBuilder.getAbsolutePath(getNotEmptyParameter(plugin, "GeneralData:DeviceTypeFormatsFile"));
    // The output folder is only checked for being non-empty here. Its value comes through
    // getOutputFolder.
    getNotEmptyParameter(plugin, "OutputParameters:OutputFolder");
    String comment = plugin.getPluginParameter("GeneralData:SpecChangeComment");
    // An empty or missing comment falls back to the input's file name, for example input
    // /data/export.dpl gives "Reverse engineered from export.dpl".
    specChangeComment = comment == null || comment.isEmpty() ? "Reverse engineered from " + new File(inputFile).getName() : comment;
  }

  /** The prefix of the type templates, "" when not set. */
  @Override
  public String getTemplatesPrefix() {
    return Objects.toString(super.getTemplatesPrefix(), "");
  }
}

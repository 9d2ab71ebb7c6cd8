package research.ch.cern.unicos.reverseengineering.algorithm.services;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDataDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeInstanceDTO;
import research.ch.cern.unicos.core.extended.utils.IAppEventHandler;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.reverseengineering.algorithm.configuration.ReverseEngineeringConfiguration;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/**
 * Converts attribute values from the JythonAlgorithm standardized exchange
 * format into the new format required by the spec (the DeviceTypeDataDTO).
 * 
 */
@Named
public class JythonAttributesConverter
{
  public static final String TEMPLATE_SUFFIX = "_Template.py";

  @Inject
  private IAppEventHandler eventHandler;

  /**
   * For each of the device types having instances, execute its DeviceType template from the TypesTemplatesFolder.
   * 
   * @param data the retrieved values in the STD format
   * @param configuration the configuration
   * @param plugin the plugin whose generation percentage is updated
   * @return the data converted into the format accepted by the specs
   * @throws GenerationException raised if the template processing fails.
   */
  public DeviceTypeDataDTO convertInstancesAttributesToSpecFormat(DeviceTypeDataDTO data,
                                                                  ReverseEngineeringConfiguration configuration,
                                                                  AGenerationPlugin plugin) throws GenerationException
  {
    // Results are collected into a fresh DTO; the input data is only read, and templates write
    // into this object passed as their first argument.
    DeviceTypeDataDTO conversionResult = new DeviceTypeDataDTO();
    TemplatesProcessor processor = TemplatesProcessor.getInstance();
    // The global templates folder is added as a system path, so device type templates can import
    // shared modules from it.
    processor.addSystemPath(new File(configuration.getGlobalTemplatesFolder()));

    Map<String, DeviceTypeDTO> deviceTypes = data.getDeviceTypes();
    // This phase accounts for 20 percentage points of progress split evenly across device types,
    // e.g. 4 types give 5.0 each. With no device types the division gives Infinity, but the loop
    // never runs, so it is never applied.
    double generationPercentageStep = 20.0 / deviceTypes.size();

    for (Map.Entry<String, DeviceTypeDTO> dt : deviceTypes.entrySet()) {
      Collection<DeviceTypeInstanceDTO> instances = dt.getValue().getInstances().values();
      // Types with no instances run no template, but they still advance the progress below, so the
      // full 20 points are always added.
      if (!instances.isEmpty()) {
        executeTemplate(configuration, conversionResult, processor, dt, instances);
      }
      plugin.setGenerationPercentage(plugin.getGenerationPercentage() + generationPercentageStep);
    }

    return conversionResult;
  }

  /**
   * Execute DT Template
   */
  private void executeTemplate(ReverseEngineeringConfiguration configuration, DeviceTypeDataDTO conversionResult,
                               TemplatesProcessor processor, Map.Entry<String, DeviceTypeDTO> dt,
                               Collection<DeviceTypeInstanceDTO> instances) throws GenerationException
  {
    String deviceName = dt.getKey();
    Path dtTemplatePath = getDTTemplatePath(deviceName, configuration);
    // A missing template is only a data warning, so that type is left out of the result and
    // conversion goes on with the next type.
    if (dtTemplatePath.toFile().exists()) {
      // The template gets the shared result DTO and this type's instances, in that order; it is
      // expected to add its converted data to the DTO.
      boolean templateExecutionResult = processor.processUnicosTemplate(dtTemplatePath.toAbsolutePath().toString(),
                                                                        deviceName,
                                                                        new Object[]
                                                                        {
                                                                          conversionResult,
                                                                          instances
                                                                        });
      // A failed template is reported as a program error but does not throw; any output the
      // template already added to the result stays.
      if (!templateExecutionResult) {
        eventHandler.handleError("Execution of template for type '" + deviceName + "' failed!",
                                 UserReportGenerator.type.PROGRAM);
      }
    } else {
      eventHandler.handleWarning(String.format("No template '%s' found, device type '%s' will be skipped",
                                               dtTemplatePath.toAbsolutePath().toString(),
                                               deviceName),
                                 UserReportGenerator.type.DATA);
    }
  }

  /**
   * Constructs the DeviceType template path.
   * 
   * @param key the device type name
   * @param reverseEngineeringConfiguration the configuration holding the templates folder and prefix
   * @return the path of the DeviceType template
   */
  private Path getDTTemplatePath(String key, ReverseEngineeringConfiguration reverseEngineeringConfiguration)
  {
    // The file name is prefix + device type name + "_Template.py", e.g. prefix "RE_" and type
    // "Valve" give "RE_Valve_Template.py" in the type templates folder.
    return Paths.get(reverseEngineeringConfiguration.getTypeTemplatesFolder(),
                     reverseEngineeringConfiguration.getTemplatesPrefix() + key + TEMPLATE_SUFFIX);
  }

}

package research.ch.cern.unicos.reverseengineering.algorithm.services;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.core.extended.model.SpecChange;
import research.ch.cern.unicos.core.extended.spec.model.DeviceInstanceAttributeDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDataDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeInstanceDTO;
import research.ch.cern.unicos.core.extended.utils.IAppEventHandler;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecChange;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.UNICOSMetaModelExt;

/**
 * This class fills the spec.
 * 
 */
@Named
public class SpecPopulator
{
  /**
   * Maps "deviceTypeName#key" to a resolved spec path. It is kept for the life of this bean, so
   * results persist across populateSpecs calls, and keys that fall back unresolved are never
   * stored.
   */
  private final Map<String, String> specKeyCache = new HashMap<>();

  @Inject
  private IAppEventHandler eventHandler;

  @Inject
  private DeviceTypesSeparator deviceTypesSeparator;

  @Inject
  private SpecsValueTransformer valueTransformer;

  private IDeviceTypeFactory deviceTypeFactory;

  /**
   * Add a specChange into the new documentation.
   * 
   * @param spec the new spec
   * @param change the documentation
   */
  public void addSpecChange(IInstancesFacade spec, ISpecChange change)
  {
    // Any existing spec changes are dropped first, so the documentation ends up with exactly one
    // entry, the given change.
    spec.getProjectDocumentation().getSpecChanges().clear();
    spec.getProjectDocumentation().addSpecChange(change);
  }

  /**
   * Generates an {@link ISpecChange} with the comment that describes the reverse engineering operation.
   * 
   * @param comment the commentary in the specChange
   * @return the new specChange
   */
  public ISpecChange getSpecChange(String comment)
  {
    ISpecChange specChange = new SpecChange();

    GregorianCalendar calendar = new GregorianCalendar();
    // The date is written as day/month/year without zero padding; Calendar months are zero based,
    // hence the +1, e.g. "5/3/2024".
    specChange.setDate(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                       + calendar.get(Calendar.YEAR));
    // Records the operating system login of the process as the author of the change.
    specChange.setUser(System.getProperty("user.name"));
    specChange.setComments(comment);
    specChange.setVersion("1.0");

    return specChange;
  }

  /**
   * Add a specChange into the new documentation.
   * 
   * @param spec the new spec
   * @param comment the commentary in the specChange
   */
  public void addSpecChange(IInstancesFacade spec, String comment)
  {
    spec.getProjectDocumentation().getSpecChanges().clear();
    spec.getProjectDocumentation().addSpecChange(getSpecChange(comment));
  }

  /**
   * Populate the spec with the instances from {@code dataInSpecFormat}.
   * 
   * @param newSpecs the spec to be filled.
   * @param dataInSpecFormat the instances data in the spec format
   * @param plugin the plugin whose generation percentage is updated.
   * @param deviceTypeFactory the factory providing the device type models
   */
  public void populateSpecs(IInstancesFacade newSpecs, DeviceTypeDataDTO dataInSpecFormat, AGenerationPlugin plugin,
                            DeviceTypeFactory deviceTypeFactory)
  {
    // The factory is stored in a field because fillInstances and getDeviceTypeModel use it later
    // in this call.
    this.deviceTypeFactory = deviceTypeFactory;

    // Converged device types are split before counting, so progress steps and lookups use the
    // separated types.
    dataInSpecFormat = deviceTypesSeparator.separateConvergedDeviceTypes(dataInSpecFormat, newSpecs);

    // This phase accounts for 30 percentage points of progress split per device type. With an
    // empty map the step is Infinity but is never applied.
    double percentagePerDeviceType = 30.0 / dataInSpecFormat.getDeviceTypes().size();
    for (DeviceTypeDTO deviceData : dataInSpecFormat.getDeviceTypes().values()) {
      eventHandler.handleInfo("Adding " + deviceData.getName(), UserReportGenerator.type.DATA);
      plugin.setGenerationPercentage(plugin.getGenerationPercentage() + percentagePerDeviceType);
      String deviceTypeName = deviceData.getName();
      populateDeviceTypeInstance(newSpecs, deviceData, deviceTypeName);
    }
  }

  private void populateDeviceTypeInstance(IInstancesFacade newSpecs, DeviceTypeDTO deviceData, String deviceTypeName)
  {
    IDeviceType deviceType = newSpecs.getDeviceType(deviceTypeName);
    // When the name is not a regular device type, it is looked up among the extra configurations
    // instead.
    deviceType = deviceType != null ? deviceType : newSpecs.getExtraConfiguration(deviceTypeName);

    if (deviceType != null) {
      fillInstances(deviceType, deviceData);
    } else {
      eventHandler.handleWarning("Cannot find device type for the given device type name '"
                                 + deviceTypeName + "'.",
                                 UserReportGenerator.type.DATA);
    }
  }

  /**
   * Fill the instances of {@code deviceData} into the device type.
   * 
   * @param deviceType the device type receiving the new instances.
   * @param deviceData the instances data
   */
  private void fillInstances(IDeviceType deviceType, DeviceTypeDTO deviceData)
  {
    String deviceTypeName = deviceType.getDeviceTypeName();
    // The model is resolved once per type and may be empty; attributes that are already spec keys
    // still work without it.
    Optional<IUNICOSMetaModel> deviceTypeModel = getDeviceTypeModel(deviceTypeName);

    for (DeviceTypeInstanceDTO instanceData : deviceData.getInstances().values()) {
      IDeviceInstance instance = deviceType.newDeviceInstance();
      // The instance name is always set first, before the other attributes, under the fixed spec
      // path "DeviceIdentification:Name".
      addInstanceAttr(instance, "DeviceIdentification:Name", instanceData.getName());
      fillAttributes(instance, instanceData, deviceTypeModel, deviceTypeName);
    }
  }

  private void fillAttributes(IDeviceInstance instance, DeviceTypeInstanceDTO instanceData,
                              Optional<IUNICOSMetaModel> deviceTypeModel, String deviceTypeName)

  {
    for (Map.Entry<String, DeviceInstanceAttributeDTO> attributeData : instanceData.getAttributes().entrySet()) {
      try {
        // An unknown DPE name only skips this attribute with a warning; the remaining attributes
        // are still filled.
        String specKey = getSpecKey(deviceTypeModel, attributeData.getKey(), deviceTypeName);
        String finalValue = valueTransformer.transformValue(instance.getDeviceTypeName(),
                                                            attributeData,
                                                            specKey,
                                                            deviceTypeFactory);
        addInstanceAttr(instance, specKey, finalValue);
      } catch (UNICOSMetaModelExt.WrongDpeNameException e) {
        eventHandler.handleWarning("The attribute identifier '" + attributeData.getKey()
                                   + "' does not match with any attribute",
                                   UserReportGenerator.type.DATA,
                                   e);
      }
    }
  }

  private void addInstanceAttr(IDeviceInstance instance, String attribute, String value)
  {
    try {
      // Failures from the instance are reported as errors per attribute and never stop the
      // population.
      instance.setAttributeData(attribute, value);
    } catch (Exception e) {
      eventHandler.handleError("The attribute identifier '" + attribute + "' does not match with any attribute",
                               UserReportGenerator.type.DATA,
                               e);
    }
  }

  private Optional<IUNICOSMetaModel> getDeviceTypeModel(String deviceTypeName)
  {
    try {
      return Optional.of(deviceTypeFactory.getDeviceType(deviceTypeName));
    } catch (BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException e) {
      eventHandler.handleWarning("Could not load device type model for " + deviceTypeName,
                                 UserReportGenerator.type.DATA,
                                 e);
      return Optional.empty();
    }
  }

  /**
   * Transform {@code key} into a {@code SpecKey} using the {@code deviceTypeModel} if the
   * {@code key} is a DPE name (contains a '.') rather than a Spec key already.
   * 
   * @param deviceTypeModel the model
   * @param key the string key to transform into SpecAttr path key
   * @param deviceTypeName the device type being handled
   * @return the spec key, or {@code key} itself if it cannot be resolved
   */
  private String getSpecKey(Optional<IUNICOSMetaModel> deviceTypeModel,
                            String key, String deviceTypeName) throws UNICOSMetaModelExt.WrongDpeNameException
  {
    // The type name is part of the cache key because the same DPE name can map to different spec
    // paths in different types.
    String potentialCacheKey = deviceTypeName + "#" + key;
    if (this.specKeyCache.containsKey(potentialCacheKey)) {
      return this.specKeyCache.get(potentialCacheKey);
    }

    // Only keys containing a dot are treated as DPE names; other keys are returned unchanged as
    // spec keys.
    if (key.contains(".")) {
      if (deviceTypeModel.isPresent()) {
        ISpecificationAttribute attribute = deviceTypeModel.get().getSpecificationAttributeFromDpe(key);
        // A null attribute falls through and returns the raw key, which is not cached, so it is
        // looked up again on the next call.
        if (attribute != null) {
          this.specKeyCache.put(potentialCacheKey, attribute.getSpecsPath());
          return attribute.getSpecsPath();
        }
      } else {
        eventHandler.handleWarning("Unable to get the spec key, meta model is not defined. ",
                                   UserReportGenerator.type.DATA);
      }
    }
    return key;
  }
}

package research.ch.cern.unicos.reverseengineering.algorithm.services;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceInstanceAttributeDTO;
import research.ch.cern.unicos.core.extended.utils.IAppEventHandler;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;

/**
 * This class is responsible for the transformation of the values in the STD format (see {@link DeviceInstanceAttributeDTO}) back
 * into the Spec format (raw values stored into the spec)
 * 
 */
@Service
@Lazy
public class SpecsValueTransformer
{

  @Inject
  private IAppEventHandler eventHandler;

  @Inject
  private SpecsBO specUtils;

  private IDeviceTypeFactory deviceTypeFactory;

  // Caches kept in instance scope rather than as static variables.
  private final Map<String, Map<String, String>> primitiveTypesMap = new HashMap<>();
  private final Map<String, Map<String, ISpecificationAttribute>> attributesModels = new HashMap<>();

  /**
   * Perform the value transformations when required.
   */
  public String transformValue(String dtName, Map.Entry<String, DeviceInstanceAttributeDTO> attribute,
                               String attributeSpecKey, IDeviceTypeFactory deviceTypeFactory)
  {
    // The factory from the latest call is kept and used when primitive type maps are built later.
    this.deviceTypeFactory = deviceTypeFactory;

    DeviceInstanceAttributeDTO attrDTO = attribute.getValue();

    String value = attrDTO.getValue();
    try {
      // Spec attribute paths contain ':' (e.g. "DeviceIdentification:Name"); any other key keeps
      // its raw value.
      if (!attributeSpecKey.contains(":")) {
        // Attribute which is not a Spec Attribute
        return value;
      }

      return handleSpecAttributeValue(dtName, attributeSpecKey, attrDTO, value);

    } catch (Exception e) {
      eventHandler.handleError("Exception while resolving value for attribute '" + attribute,
                               UserReportGenerator.type.DATA,
                               e);
    }

    return value;
  }

  private String handleSpecAttributeValue(String dtName, String attributeSpecKey, DeviceInstanceAttributeDTO attrDTO,
                                          String value)
  {
    Optional<ISpecificationAttribute> attrModel = getSpecificationAttributeModel(dtName, attributeSpecKey);

    if (attrModel.isPresent()) {
      List<String> enumValues = attrModel.get().getEnumValues();
      if (enumValues != null) {
        // Enum mapping runs before casting, so the enum string is what castValue then sees.
        value = parseEnum(attrDTO, value, enumValues);
      }
      // The cast uses the model's specs path, not the given key, to look up the primitive type.
      value = castValue(value, attrModel.get().getSpecsPath(), dtName);
    } else {
      eventHandler.handleWarning("The attribute model for '" + attributeSpecKey + "' on DeviceType '" + dtName
                                 + "' was not found.",
                                 UserReportGenerator.type.DATA);
    }
    return value;
  }

  private Optional<ISpecificationAttribute> getSpecificationAttributeModel(String dtName, String attributeSpecKey)
  {
    if (!attributesModels.containsKey(dtName)) {
      attributesModels.put(dtName, new HashMap<>());
    }

    Map<String, ISpecificationAttribute> modelsForDevice = attributesModels.get(dtName);
    if (!modelsForDevice.containsKey(attributeSpecKey)) {
      // Only found models are cached; a missing model is looked up again on every call.
      specUtils.getSpecAttrModel(dtName, attributeSpecKey).map(m -> modelsForDevice.put(attributeSpecKey, m));

    }
    return Optional.ofNullable(modelsForDevice.get(attributeSpecKey));
  }

  /**
   * Try to parse the value as an Enum. If the enum was a Chained ENUM then the {@code attrDTO} is the index of the {@code value} on
   * the Chained ENUM. If the value is not parsable as int, {@code value} is kept unchanged.
   * 
   * @param attrDTO the attribute holding the raw value
   * @param value the current value
   * @param enumValues the enum values of the attribute
   * @return map the existing Chained Enum index to the assigned Chained Enum String.
   */
  private String parseEnum(DeviceInstanceAttributeDTO attrDTO, String value, List<String> enumValues)
  {
    try {
      // A numeric raw value is read as an index into the enum list, e.g. "1" with [A, B] gives
      // "B". An index out of range throws IndexOutOfBoundsException, which is not caught here but
      // in transformValue, so the raw value is kept.
      int valueInt = Integer.parseInt(attrDTO.getValue());
      value = enumValues.get(valueInt);
    } catch (NumberFormatException e) {
      // Ignore...
    }
    return value;
  }

  /**
   * <p>
   * Try to cast the value into the correct type in the format required by the specs.
   * </p>
   * <p>
   * <ul>
   * <li><b>FLOAT32:</b> stored as float in the specs</li>
   * <li><b>WORD|SHORTINT16:</b> stored as int in the specs</li>
   * </ul>
   * </p>
   * 
   * @param value the string that represents the attribute's value
   * @param specificationAttribute the Spec attribute path
   * @param deviceType the deviceType that contains all the primitive types.
   * @return The final casted value.
   */
  private String castValue(String value, String specificationAttribute, String deviceType)
  {
    String castedValue = value;
    Map<String, String> primitiveTypeMap = getPrimitiveTypeMap(deviceType);
    if (primitiveTypeMap.containsKey(specificationAttribute)) {
      String primitiveType = primitiveTypeMap.get(specificationAttribute);
      try {
        switch (primitiveType) {
        // The value is normalised through float parsing, e.g. "3" becomes "3.0".
        case "FLOAT32":
          castedValue = String.valueOf(Float.parseFloat(value));
          break;
        case "WORD":
        // no break - purposefully no break here
        case "SHORTINT16":
          // The cast truncates toward zero, e.g. "2.9" gives "2" and "-1.5" gives "-1"; values
          // outside the int range are clamped by the cast.
          castedValue = String.valueOf((int) Float.parseFloat(value));
          break;
        default:
          break;
        }
      } catch (Exception e) {
        // Keep the original value
      }
    }
    return castedValue;
  }

  /**
   * Search for the {@code deviceTypeName} in the cache if the information exists.
   * 
   * @param deviceTypeName search the {@code primitiveTypesMap} with this {@code deviceTypeName} for the map of the primitiveTypes.
   * @return the map of the primitive types.
   */
  private Map<String, String> getPrimitiveTypeMap(String deviceTypeName)
  {
    if (!primitiveTypesMap.containsKey(deviceTypeName)) {
      Map<String, String> primitiveTypeMap = generatePrimitiveTypeMap(deviceTypeName);
      // An empty map from a failed lookup is cached too, so the failure warning is raised only
      // once per type.
      primitiveTypesMap.put(deviceTypeName, primitiveTypeMap);
    }
    return primitiveTypesMap.get(deviceTypeName);
  }

  /**
   * Create the map of the primitive type by looking into the model.
   * 
   * @param deviceTypeName the device type
   * @return the new map of the primitive types.
   */
  private Map<String, String> generatePrimitiveTypeMap(String deviceTypeName)
  {
    Map<String, String> primitiveTypeMap = new LinkedHashMap<>();
    try {
      IUNICOSMetaModel deviceType = deviceTypeFactory.getDeviceType(deviceTypeName);
      List<ISpecificationAttribute> specificationAttributes = deviceType.getSpecificationAttributes();
      for (ISpecificationAttribute specificationAttribute : specificationAttributes) {
        primitiveTypeMap.put(specificationAttribute.getSpecsPath(), specificationAttribute.getPrimitiveType());
      }
    } catch (Exception e) {
      eventHandler.handleWarning("Cannot obtain primitive types for: " + deviceTypeName,
                                 UserReportGenerator.type.DATA);
    }
    return primitiveTypeMap;
  }
}

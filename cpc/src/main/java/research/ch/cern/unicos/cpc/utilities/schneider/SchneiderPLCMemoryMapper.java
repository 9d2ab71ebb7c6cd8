package research.ch.cern.unicos.cpc.utilities.schneider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.ri.model.NodePointer;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.SchneiderPLC;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * The memory map of a Schneider PLC (the first SchneiderPLC declaration), built at construction.
 * <p>
 * Every communicated attribute of an instance gets a %MW word address, keyed
 * {@code <instance>:<attribute>}: FEDeviceOutputs (read by the SCADA) from
 * {@code <PLC>:SchneiderSpecificParameters:PLCMemory:StatusFirstAddress} on, FEDeviceManualRequests
 * (written by the SCADA) from {@code PLCMemory:RequestFirstAddress} on. Instances follow one another
 * in spec order, each attribute taking its {@code TypeMemorySize:<primitive>} words; values of two
 * words or more start on an even word.
 * </p>
 */
public class SchneiderPLCMemoryMapper implements IPLCMemoryMapper {

  /**
   * XPath over a device type definition: the communicated attributes of the named attribute
   * family.
   */
  private static final String COMMUNICATED = "/attributeFamily[attributeFamilyName='%s']/attribute[isCommunicated='true']";

  private final XMLConfigMapper config;

  private final String plcName;

  private final String prefix;

  private final Map<String, String> addresses = new LinkedHashMap<>();

  /**
   * Index 0 is the status area (FEDeviceOutputs) and index 1 is the request area
   * (FEDeviceManualRequests), as in the arrays below.
   */
  private final int[] firstAddress = new int[2];

  private final int[] nextAddress = new int[2];

  /** Maps the communicated attributes of every instance of the spec. */
  public SchneiderPLCMemoryMapper(IInstancesFacade spec) throws Exception {
    config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    // The first SchneiderPLC declaration is used, even when declarations of other types come
    // before it.
    plcName = config.getPLCDeclarations().stream().filter(SchneiderPLC.class::isInstance).map(p -> ((SchneiderPLC) p).getName())
        .findFirst().orElseThrow(() -> new Exception("The application declares no Schneider PLC."));
    prefix = plcName + ":SchneiderSpecificParameters:";
    String[] families = {"FEDeviceOutputs", "FEDeviceManualRequests"};
    String[] firsts = {"StatusFirstAddress", "RequestFirstAddress"};
    for (int area = 0; area < 2; area++) {
      String first = config.getApplicationParameter(prefix + "PLCMemory:" + firsts[area]);
      if (first == null) {
        throw new Exception("The PLC parameter " + prefix + "PLCMemory:" + firsts[area] + " is missing.");
      }
      // A value that is not an integer throws NumberFormatException.
      firstAddress[area] = Integer.parseInt(first.trim());
      nextAddress[area] = firstAddress[area];
    }
    for (IDeviceType type : spec.getAllDeviceTypes()) {
      JXPathContext definition = DeviceTypeFactory.getInstance().getDeviceType(type.getDeviceTypeName()).getContext();
      // Each area has its own counter, so within an area the addresses follow the order of types,
      // then instances, then attributes.
      for (int area = 0; area < 2; area++) {
        for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
          String name = instance.getAttributeData("DeviceIdentification:Name");
          var attributes = definition.iteratePointers(String.format(COMMUNICATED, families[area]));
          while (attributes.hasNext()) {
            AttributeType attribute = (AttributeType) ((NodePointer) attributes.next()).getNode();
            // A repeated instance name replaces the earlier key, but the words it was given stay
            // allocated.
            addresses.put(name + ":" + attribute.getAttributeName(), "%MW" + allocate(area, attribute.getPrimitiveType()));
          }
        }
      }
    }
    writeMappingStatus(Level.FINE);
  }

  /** Takes the next address of an area for a value of that primitive type. */
  private int allocate(int area, String primitiveType) throws Exception {
    String size = config.getApplicationParameter(prefix + "TypeMemorySize:" + primitiveType);
    if (size == null) {
      throw new Exception("The PLC parameter " + prefix + "TypeMemorySize:" + primitiveType + " is missing.");
    }
    int words = Integer.parseInt(size.trim());
    // Example: next is 101. A 2-word value moves to 102 and leaves next at 104. A 1-word value
    // takes 101 and leaves next at 102.
    if (words >= 2 && nextAddress[area] % 2 != 0) {
      nextAddress[area]++;
    }
    int address = nextAddress[area];
    nextAddress[area] += words;
    return address;
  }

  /** The size of the recipe header buffer (PLC parameter RecipeParameters:HeaderBufferSize), or null. */
  public Integer getRecipeHeaderBufferSize() {
    return recipeParameter("HeaderBufferSize");
  }

  /** The size of the recipe buffer (PLC parameter RecipeParameters:BufferSize), or null. */
  public Integer getRecipeBufferSize() {
    return recipeParameter("BufferSize");
  }

  private Integer recipeParameter(String name) {
    String value = config.getPLCParameter(plcName + ":RecipeParameters:" + name);
    // A value that is not an integer throws NumberFormatException.
    return value == null ? null : Integer.valueOf(value.trim());
  }

  @Override
  public String computeAddress(String deviceElement) throws CouldNotGetPLCAddressException {
    String address = addresses.get(deviceElement);
    if (address == null) {
      throw new CouldNotGetPLCAddressException("No address is mapped for the device element " + deviceElement
          + " (expected <instance>:<communicated attribute>).");
    }
    return address;
  }

  @Override
  public String getAddress(String deviceElement) {
    return addresses.get(deviceElement);
  }

  @Override
  public Set<String> getAllKeys() {
    // A view of the map, in allocation order.
    return addresses.keySet();
  }

  @Override
  public void writeMappingStatus(Level level) {
    // An area with nothing mapped shows first..first-1, e.g. %MW100..%MW99.
    UABLogger.getLogger().log(level, "Schneider memory map of " + plcName + ": " + addresses.size() + " device elements, status words %MW"
        + firstAddress[0] + "..%MW" + (nextAddress[0] - 1) + ", request words %MW" + firstAddress[1] + "..%MW" + (nextAddress[1] - 1) + ".");
  }
}

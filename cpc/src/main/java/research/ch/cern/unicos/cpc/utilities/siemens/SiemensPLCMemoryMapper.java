package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.ri.model.NodePointer;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * The memory map of a classic S7 PLC (the first SiemensPLC declaration), built at construction.
 * <p>
 * Symbol resources, read from {@code <PLC>:SiemensSpecificParameters:}: the entries of
 * {@code BaselineResources}, then for each device type of the device order file
 * ({@code AddressConfig:DeviceOrderFilePath}, a resources package config) that the spec holds, the
 * entries of {@code OptimizedTypeResources} or {@code NoOptimizedTypeResources} (after the type's
 * TargetDeviceInformation {@code Optimized}) and, for fast interlock types of an application with
 * fast interlock alarms, {@code FastInterlockResources}. An entry is a list of Name, Nature,
 * Description, Associated and optional Address and Type (the data type of M symbols); in type
 * entries "Type" in Name and Associated becomes the type's RepresentationName; the
 * {@code DB_bin_Status_*}/{@code DB_ana_Status_*} entries are dropped for types without binary/analog
 * communicated outputs. Resources without Address are numbered in that order by one
 * {@link AddressCounter}, DBs from {@code PLCMemory:1stDB}, FC/FB/UDT/T/C from 1.
 * </p>
 * <p>
 * Device elements {@code <instance>:<output>}: each communicated FEDeviceOutputs attribute of an
 * instance has its absolute address in the type's {@code DB_bin_Status_<Rep>} (event attributes) or
 * {@code DB_ana_Status_<Rep>} (others), {@code _FI} DBs for fast interlock instances: instances follow
 * one another in spec order, each taking its outputs' {@code TypeMemorySize}s.
 * </p>
 */
public class SiemensPLCMemoryMapper implements IPLCMemoryMapper {

  private static final String OUTPUTS = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true']";

  private final XMLConfigMapper config;

  private final IInstancesFacade spec;

  private final String prefix;

  private final IDeviceTypeFactory definitions = DeviceTypeFactory.getInstance();

  private final Map<String, S7SymbolResource> resources = new LinkedHashMap<>();

  private final Map<String, String> elementAddresses = new LinkedHashMap<>();

  /** Maps the resources and device elements of the spec for the generator {@code pluginId}. */
  public SiemensPLCMemoryMapper(IInstancesFacade spec, String pluginId) throws Exception {
    this.spec = spec;
    config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    // The first Siemens PLC declaration names every parameter read here. A configuration without
    // one makes the constructor throw.
    prefix = config.getSiemensPLCDeclarations().get(0).getName() + ":SiemensSpecificParameters:";
    // The fast interlock sets and the large application flag that s7db_id and the lists below use.
    S7Functions.initialize();
    // 1stDB must be an integer, surrounding spaces allowed. Otherwise NumberFormatException ends
    // construction.
    int firstDB = Integer.parseInt(config.getApplicationParameter(prefix + "PLCMemory:1stDB").trim());
    AddressCounter counter = new AddressCounter(1, 1, firstDB, 1, 1);
    // Numbers are drawn in call order, so the baseline takes the lowest ones. With 1stDB 100 and
    // two unaddressed baseline DBs, these get 100 and 101, and the first type DB gets 102.
    // Reordering these calls renumbers every DB.
    createResources("BaselineResources", null, true, true, counter);
    createTypeResources(counter);
    // This must follow the resources, because element addresses are placed in the status DBs
    // registered above.
    createElementAddresses();
    writeMappingStatus(Level.FINE);
    UABLogger.getLogger().fine(pluginId + " memory map built from " + prefix);
  }

  private void createTypeResources(AddressCounter counter) throws Exception {
    String order = config.getApplicationParameter(prefix + "AddressConfig:DeviceOrderFilePath");
    List<DeviceType> types = ResourcesPackageConfig.getInstanceFromFile(AbsolutePathBuilder.getAbsolutePath(order))
        .getDeviceTypesList();
    // True only if initialize found fast interlock alarms. Otherwise no FastInterlockResources are
    // added for any type.
    boolean fastInterlockApp = !S7Functions.get_instances_FI("DigitalAlarm").isEmpty();
    for (DeviceType type : types) {
      String name = type.getName();
      // Types in the order file but absent from the spec get no resources and take no numbers.
      // Spec types missing from the order file get no status DBs, so their elements are skipped
      // later.
      if (spec.getDeviceType(name) == null) {
        continue;
      }
      JXPathContext definition = definitions.getDeviceType(name).getContext();
      // JXPath evaluates the count comparison to a Boolean, whose text parseBoolean reads back.
      boolean bin = Boolean.parseBoolean(definition.getValue("count(" + OUTPUTS + "[isEventAttribute='true'])>0").toString());
      boolean ana = Boolean.parseBoolean(definition.getValue("count(" + OUTPUTS + "[isEventAttribute!='true'])>0").toString());
      String rep = S7Functions.getTargetDeviceInformationParam("RepresentationName", name);
      // Any value but "true" in any case counts as not optimized, including the "" of an
      // unreadable parameter.
      boolean optimized = Boolean.parseBoolean(S7Functions.getTargetDeviceInformationParam("Optimized", name));
      createResources(optimized ? "OptimizedTypeResources" : "NoOptimizedTypeResources", rep, bin, ana, counter);
      if (fastInterlockApp && Boolean.parseBoolean(S7Functions.getTargetDeviceInformationParam("FastInterlock", name))) {
        createResources("FastInterlockResources", rep, bin, ana, counter);
      }
    }
  }

  /** Adds the resources of one list; {@code rep} (null for the baseline) replaces "Type". */
  private void createResources(String list, String rep, boolean bin, boolean ana, AddressCounter counter)
      throws Exception {
    for (String key : config.getApplicationParameterStringList(prefix + list)) {
      // && binds tighter than ||, so this skips binary status DBs when there is no binary output
      // and analog ones when there is no analog output.
      if (!bin && key.startsWith("DB_bin_Status_") || !ana && key.startsWith("DB_ana_Status_")) {
        continue;
      }
      Map<String, Object> entry = config.getApplicationParametersMap(prefix + list + ":" + key);
      // Every occurrence of "Type" is replaced. With rep "X", "DB_bin_Status_Type" becomes
      // "DB_bin_Status_X". An unreadable rep of "" simply removes "Type".
      S7SymbolResource resource = new S7SymbolResource(typed(text(entry, "Name"), rep), text(entry, "Nature"),
          text(entry, "Description"), typed(text(entry, "Associated"), rep));
      resource.setMapper(this);
      if (!text(entry, "Type").isEmpty()) {
        resource.setType(text(entry, "Type"));
      }
      // An unaddressed M, SFC or SFB entry throws InvalidSymbolNatureException here and ends
      // construction.
      if (text(entry, "Address").isEmpty()) {
        resource.setAddress(counter.getAddress(resource.getNature()));
      } else {
        resource.parseAddress(text(entry, "Address"));
      }
      // A repeated name replaces the earlier resource but keeps its first position in the map. The
      // number already drawn for it stays used.
      resources.put(resource.getName(), resource);
    }
  }

  private static String typed(String text, String rep) {
    return rep == null ? text : text.replace("Type", rep);
  }

  private static String text(Map<String, Object> entry, String key) {
    Object value = entry.get(key);
    return value == null ? "" : value.toString().trim();
  }

  private void createElementAddresses() throws Exception {
    for (IDeviceType type : spec.getAllDeviceTypes()) {
      String name = type.getDeviceTypeName();
      String rep = S7Functions.getTargetDeviceInformationParam("RepresentationName", name);
      List<AttributeType> outputs = new ArrayList<>();
      definitions.getDeviceType(name).getContext().iteratePointers(OUTPUTS)
          .forEachRemaining(pointer -> outputs.add((AttributeType) ((NodePointer) pointer).getNode()));
      // Types other than the four fast interlock types get an empty set here, so none of their
      // instances use an _FI DB.
      Set<IDeviceInstance> fastInterlock = S7Functions.get_instances_FI(name);
      // Offsets are kept per DB name and per type, so the normal and _FI DBs each count from 0.
      Map<String, Integer> offsets = new HashMap<>();
      for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
        String suffix = fastInterlock.contains(instance) ? "_FI" : "";
        for (AttributeType output : outputs) {
          // A null event flag counts as not an event, matching the isEventAttribute!='true' count
          // used for the analog DB.
          String db = (Boolean.TRUE.equals(output.getIsEventAttribute()) ? "DB_bin_Status_" : "DB_ana_Status_") + rep + suffix;
          S7SymbolResource resource = resources.get(db);
          // Without a matching DB the element gets no address and takes no space.
          if (resource != null) {
            // The TypeMemorySize of every primitive type used must be an integer, or construction
            // fails.
            int size = Integer.parseInt(getTypeMemorySize(output.getPrimitiveType()).trim());
            // merge returns the new total, so subtracting the size gives the element's start.
            // Sizes 2 then 4 give offsets 0 and 2, written DBW0 and DBD2.
            int offset = offsets.merge(db, size, Integer::sum) - size;
            // Sizes of 4 or more use D and size 2 uses W. Every other size, including 1 and 3,
            // uses B.
            elementAddresses.put(instance.getAttributeData("DeviceIdentification:Name") + ":" + output.getAttributeName(),
                "DB" + resource.getAddress() + ".DB" + (size >= 4 ? "D" : size == 2 ? "W" : "B") + offset);
          }
        }
      }
    }
  }

  /** The PLC's {@code TypeMemorySize} (bytes) of a primitive type. */
  public String getTypeMemorySize(String primitiveType) {
    return config.getApplicationParameter(prefix + "TypeMemorySize:" + primitiveType);
  }

  /** The symbol resources, in numbering order. */
  public Collection<S7SymbolResource> getResources() {
    return resources.values();
  }

  public S7SymbolResource getResource(String name) throws Exception {
    S7SymbolResource resource = resources.get(name);
    if (resource == null) {
      throw new Exception("There's no address registered for: " + name + ".");
    }
    return resource;
  }

  /** The number of a resource as text; "" (with a warning) when it has none. */
  public String getResourceAddress(String name) {
    try {
      // Any failure, including an unknown name, is logged as a warning and gives "".
      return getResource(name).getAddress().toString();
    } catch (Exception e) {
      UABLogger.getLogger().warning("Resource " + name + " has no address assigned.");
      return "";
    }
  }

  public Integer getDBAddress(String name) throws Exception {
    return getResource(name).getAddress();
  }

  @Override
  public String computeAddress(String deviceElement) throws CouldNotGetPLCAddressException {
    String address = elementAddresses.get(deviceElement);
    if (address == null) {
      throw new CouldNotGetPLCAddressException("No address is mapped for the device element " + deviceElement
          + " (expected <instance>:<communicated output>).");
    }
    return address;
  }

  @Override
  public String getAddress(String deviceElement) {
    // Unlike computeAddress, an unmapped element gives null here instead of throwing.
    return elementAddresses.get(deviceElement);
  }

  @Override
  public Set<String> getAllKeys() {
    return elementAddresses.keySet();
  }

  @Override
  public void writeMappingStatus(Level level) {
    UABLogger.getLogger().log(level, "S7 memory map: " + resources.size() + " symbol resources, "
        + elementAddresses.size() + " device elements.");
  }
}

/*
 * Builds the symbol table of data blocks and other resources for a TIA PLC, and can also build a
 * map of full addresses for the communicated attributes of device instances. The constructor reads
 * the configuration and takes the PLC name from the first TIA declaration. It then allocates the
 * baseline resources and the per-device-type resources with address counters and rejects duplicate
 * DB numbers. If the ComputeFullAddress parameter is true, it also fills fullAddresses, which
 * computeAddress reads. All addresses are fixed once the constructor returns; addResource can
 * still add symbols later.
 */
package research.ch.cern.unicos.cpc.utilities.tia;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.jxpath.ri.model.NodePointer;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.utilities.siemens.AddressCounter;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.parametershandling.TiaPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.CouldNotGetPLCAddressException;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCAddressFormatter;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class TIAPLCMemoryMapper implements IPLCMemoryMapper {

    /**
     * Static but reassigned by every constructor call, so all instances share whichever logger the
     * last construction fetched.
     */
    private static UABLogger UABLOGGER;
    /**
     * The configuration of the framework
     */
    private XMLConfigMapper config;
    /**
     * reference to the specification file
     */
    protected IInstancesFacade specFile;
    /**
     * The PLC name
     */
    private String plcName;
    /**
     * Stays null until setAddressFormatter is called; while null, formatAddress returns addresses
     * unchanged.
     */
    private IPLCAddressFormatter addressFormatter;
    private IDeviceTypeFactory deviceTypeFactory;

    /**
     * The machine name is used only to build the ComputeFullAddress parameter key; the PLC name
     * comes from the TIA declarations instead.
     */
    public TIAPLCMemoryMapper(IInstancesFacade specFile,
            String cpcMachineName) throws Exception {
        ApplicationContext context = CoreManager.getCoreBeansFactory();
        UABLOGGER = context.getBean(UABLogger.class);
        ITechnicalParameters technicalParameters = context
                .getBean(ITechnicalParameters.class);
        this.config = technicalParameters.getXMLConfigMapper();
        this.specFile = specFile;
        deviceTypeFactory = DeviceTypeFactory.getInstance();
        List<TiaPLC> tiaDeclarations = config.getTiaPLCDeclarations();
        // Only the first TIA PLC declaration is used; an empty declaration list makes get(0) throw
        // IndexOutOfBoundsException.
        plcName = tiaDeclarations.get(0).getName();
        UABLOGGER.fine("TiaPLCMemoryMapper init");
        // Runs before the mapping steps because both of them query S7Functions for target device
        // parameters and fast interlock instances.
        S7Functions.initialize();
        createAddressMapping();
        // Boolean.valueOf yields true only for "true" in any case; a missing parameter gives
        // false, which leaves fullAddresses empty so computeAddress returns the formatted empty
        // string.
        boolean computeFullAddress = Boolean.valueOf(config
                .getTechnicalParameter(cpcMachineName
                        + ":GeneralData:ComputeFullAddress"));
        if (computeFullAddress) {
            createFullAddressMap();
        }

        UABLOGGER.fine("createAddressMapping is done");
    }

    /**
     * Reads the first declaration again on each call; for example "INT32" looks up
     * "<plc>:SiemensSpecificParameters:TypeMemorySize:INT32" and returns null if absent.
     */
    public String getTypeMemorySize(String attributePrimitiveType) {
        List<TiaPLC> tiaDeclarations = config.getTiaPLCDeclarations();
        String thePLCName = tiaDeclarations.get(0).getName();
        return config.getApplicationParameter(thePLCName
                + ":SiemensSpecificParameters:TypeMemorySize:"
                + attributePrimitiveType);
    }

    /**
     * A LinkedHashMap keeps allocation order for getResources and checkMemoryOverlap; re-adding a
     * name replaces the value but keeps its first position.
     */
    Map<String, TiaSymbolResource> symbolResources = new LinkedHashMap<>();
    /**
     * Keys have the form "<instance name>_<pin name>", where the pin name drops any "_FI" suffix.
     */
    protected Map<String, String> fullAddresses = new HashMap<>();

    /**
     * Registers a counter for the attribute and sets the start offset of its DB in counters; a
     * repeated DB name overwrites the earlier offset, and a repeated attribute name replaces its
     * counter.
     */
    @SuppressWarnings("rawtypes")
    private void insertPins(Map<String, FullAddressCounter> pins,
            Map<String, Integer> counters, String attribute_name,
            String DB_name, String value_type, int object_size) {

        pins.put(attribute_name, new FullAddressCounter(DB_name, value_type,
                this));
        counters.put(pins.get(attribute_name).getDbName(), object_size);

    }

    /**
     * Same as above with a start offset of 0.
     */
    private void insertPins(Map<String, FullAddressCounter> pins,
            Map<String, Integer> counters, String attribute_name,
            String DB_name, String value_type) {
        insertPins(pins, counters, attribute_name, DB_name, value_type, 0);
    }

    /**
     * Chooses the DB that holds an attribute from its attribute family, adding an "_FI" twin in a
     * separate fast interlock DB when the type has fast interlock instances. For example, an event
     * attribute "S" of representation "Rep" gives pins S in DB_bin_Status_Rep and EvS in
     * DB_Event_Rep, with the event DB starting at offset 2.
     */
    private void createDBPins(NodePointer node,
            Map<String, FullAddressCounter> pins,
            Map<String, Integer> counters, String representationName,
            boolean isFastInterlockDevicePresent)
            throws GenerationException {
        String parentNodeName;
        String attributeName;

        // The cast relies on the caller's XPath selecting only attribute nodes whose parent is an
        // attribute family.
        AttributeType attribute = (AttributeType) node.getNode();
        attributeName = attribute.getAttributeName();

        parentNodeName = ((AttributeFamilyType) node.getParent()
                .getNode()).getAttributeFamilyName();
        // Manual requests and parameters share one ManRequest DB.
        if ("FEDeviceManualRequests".equals(parentNodeName)
                || "FEDeviceParameters".equals(parentNodeName)) {

            if (isFastInterlockDevicePresent) {
                insertPins(pins, counters, attributeName + "_FI",
                        "DB_" + representationName + "_FI_ManRequest",
                        attribute.getPrimitiveType());
            }
            insertPins(pins, counters, attributeName,
                    "DB_" + representationName + "_ManRequest",
                    attribute.getPrimitiveType());

        } else if ("FEDeviceOutputs".equals(parentNodeName)) {
            // A null isEventAttribute is treated as analog and goes to the ana_Status DB.
            if (attribute.getIsEventAttribute() != null
                    && attribute.getIsEventAttribute()) {
                if (isFastInterlockDevicePresent) {
                    insertPins(pins, counters, attributeName + "_FI",
                            "DB_bin_Status_" + representationName + "_FI",
                            attribute.getPrimitiveType());
                    // Event words are INT32 and their DB starts at offset 2 rather than 0.
                    insertPins(pins, counters, "Ev" + attributeName + "_FI",
                            "DB_Event_" + representationName + "_FI", "INT32",
                            2);
                }
                insertPins(pins, counters, attributeName,
                        "DB_bin_Status_" + representationName,
                        attribute.getPrimitiveType());
                insertPins(pins, counters, "Ev" + attributeName,
                        "DB_Event_" + representationName, "INT32", 2);
            } else {// analog attributes
                if (isFastInterlockDevicePresent) {
                    insertPins(pins, counters, attributeName + "_FI",
                            "DB_ana_Status_" + representationName + "_FI",
                            attribute.getPrimitiveType());
                }
                insertPins(pins, counters, attributeName,
                        "DB_ana_Status_" + representationName,
                        attribute.getPrimitiveType());
            }
        } else {
            // Any family outside the three handled ones stops the generation.
            throw new GenerationException("unknown attribute's family name: "
                    + parentNodeName);
        }

    }

    /**
     * Assigns each pin an address for one instance, taking the address before incrementing so the
     * first instance gets the DB's start offset. The counters are shared across the type's
     * instances, so later instances follow in order. Normal instances use only pins without "_FI";
     * fast interlock instances use only "_FI" pins, stored with the suffix removed, e.g. pin
     * "S_FI" for instance "I1" gives key "I1_S".
     */
    private void addInstanceResources(Map<String, FullAddressCounter> pins,
            Map<String, Integer> counters, String name, boolean instanceFI) {
        FullAddressCounter addrCounter;
        for (String pin : pins.keySet()) {
            if (!instanceFI && !pin.endsWith("_FI")) {

                addrCounter = pins.get(pin);
                fullAddresses.put(name + "_" + pin,
                        addrCounter.getFullAddress(counters));
                addrCounter.increment(counters);
            }
            if (instanceFI && pin.endsWith("_FI")) {

                addrCounter = pins.get(pin);
                fullAddresses.put(
                        name + "_" + StringUtils.removeEnd(pin, "_FI"),
                        addrCounter.getFullAddress(counters));
                addrCounter.increment(counters);
            }
        }
    }

    /**
     * For each device type it builds the pins from the type's communicated attributes, then walks
     * the type's instances in order to assign their addresses.
     */
    @SuppressWarnings("unchecked")
    private void createFullAddressMap()
            throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException, GenerationException {
        String representationName;
        Iterator<NodePointer> iterator;
        NodePointer node;
        Map<String, FullAddressCounter> pins;
        Map<String, Integer> counters;
        boolean isFastInterlockDevicePresent;
        boolean instanceFI;
        IUNICOSMetaModel deviceTypeDefinition;
        String name;
        // Selects only communicated attributes of the three families that createDBPins accepts.
        String xpath = "/attributeFamily[attributeFamilyName='FEDeviceOutputs' or "
                + "attributeFamilyName='FEDeviceManualRequests' or attributeFamilyName='FEDeviceParameters']"
                + "/attribute[isCommunicated='true']";

            for (IDeviceType deviceType : specFile.getAllDeviceTypes()) {
            	
                // The representation name goes into every DB name built by createDBPins.
                representationName = S7Functions
                        .getTargetDeviceInformationParam("RepresentationName",
                                deviceType.getDeviceTypeName());
                // get device type definition
                deviceTypeDefinition = deviceTypeFactory.getDeviceType(deviceType.getDeviceTypeName());
                iterator = deviceTypeDefinition.getContext().iteratePointers(xpath);

                // Fast interlock pins are created for a type only if it has at least one fast
                // interlock instance.
                isFastInterlockDevicePresent = !(S7Functions
                        .get_instances_FI(deviceType.getDeviceTypeName())
                        .isEmpty());
                // Fresh maps per type, so offsets restart for each type's DBs.
                pins = new LinkedHashMap<>();
                counters = new HashMap<>();
                // for all attributes of the searched DB representation
                while (iterator.hasNext()) {
                    node = iterator.next();
                    createDBPins(node, pins, counters, representationName,
                            isFastInterlockDevicePresent);
                }
                // get the instances of the desired DB representation
                for (IDeviceInstance instance : deviceType
                        .getAllDeviceTypeInstances()) {
                    name = instance
                            .getAttributeData("DeviceIdentification:Name");
                    // Membership in the type's fast interlock list decides which pin set this
                    // instance uses.
                    instanceFI = S7Functions
                            .get_instances_FI(deviceType.getDeviceTypeName())
                            .contains(instance);

                    addInstanceResources(pins, counters, name, instanceFI);

                }

            }

    }

    /**
     * Returns the map's live values view, in insertion order.
     */
    public Collection<TiaSymbolResource> getResources() {
        return symbolResources.values();
    }

    /**
     * Baseline resources start at the configured first DB, and device type resources start 40
     * higher; for example 1stDB 100 puts device resources from 140. Any DB number shared across or
     * within the two ranges is caught by checkMemoryOverlap.
     */
    protected void createAddressMapping() throws Exception {
        AddressCounter addressCounter;
        // A missing or non-numeric 1stDB parameter makes parseInt throw NumberFormatException,
        // which aborts construction.
        int firstDB = Integer
                .parseInt(config.getApplicationParameter(plcName
                        + ":SiemensSpecificParameters:PLCMemory:1stDB"));

        // Start allocation of the Global DBs at the initial address specified in the
        // config.xml
        addressCounter = new AddressCounter(0, 0, firstDB, 0, 1);
        createResources("BaselineResources", addressCounter);

        // End allocation of the Global DBs
        // Start allocation of the instance DBs
        addressCounter = new AddressCounter(0, 0, firstDB + 40, 0, 1);
        createDeviceInstanceResources(addressCounter);

        // Runs only after both allocations so duplicates across the baseline and device ranges are
        // seen.
        checkMemoryOverlap();
    }

    /**
     * Add a new resource, unless its name is too long for the PLC type.
     * 
     * @param resource
     *            the resource to add
     */
    public void addResource(TiaSymbolResource resource) {
        // The limit is 24 characters unless the PLC type is S7-1500 in any case, which allows 125.
        String plcType = config.getPLCParameter(plcName + ":PLCType");
        int fwSymbolMax = 24;
        if ("S7-1500".equalsIgnoreCase(plcType)) {
            fwSymbolMax = 125;
        }

        // A name that is too long is only logged and dropped, so later getResource calls for it
        // throw. Its address has already been taken from the counter.
        if (resource.getName().length() > fwSymbolMax) {
            UABLOGGER
                    .severe("Name of the symbol " + resource.getName()
                            + " is too long. Maximum length is " + fwSymbolMax
                            + ".");
        } else {
            symbolResources.put(resource.getName(), resource);
        }
    }

    /**
     * Each name in the list must have a parameter map with Name, Nature, Description and
     * Associated entries; a missing entry throws NullPointerException at toString. Values are
     * trimmed. Because the data type is passed as empty, an entry of nature M raises
     * InvalidSymbolNatureException.
     */
    protected void createResources(String resourcesParameter,
            AddressCounter addressCounter) throws InvalidSymbolNatureException {
        List<String> theBaselineResources;
        theBaselineResources = config
                .getApplicationParameterStringList(plcName
                        + ":SiemensSpecificParameters:" + resourcesParameter);
        for (String resourceName : theBaselineResources) {
            Map<String, Object> map = config.getApplicationParametersMap(plcName
                    + ":SiemensSpecificParameters:" + resourcesParameter + ":"
                    + resourceName);
            TiaSymbolResource resource = new TiaSymbolResource(map.get("Name")
                    .toString().trim(), map.get("Nature").toString().trim(),
                    map.get("Description").toString().trim(), map
                            .get("Associated").toString().trim(), "");
            // The address is drawn before addResource, so the counter advances even for a rejected
            // resource.
            resource.setAddress(addressCounter.getAddress(resource.getNature()));
            addResource(resource);
        }
    }

    /**
     * Creates the resources of one device type from a configured template list, replacing every
     * "Type" in the Name and Associated values with the representation name. For example,
     * "DB_bin_Status_Type" with representation "Rep" becomes "DB_bin_Status_Rep". Unlike
     * createResources, these values are not trimmed.
     */
    private void iterateResources(String representationName,
            AddressCounter addressCounter, boolean hasBinCommunication,
            boolean hasAnaCommunication, boolean isOptimized,
            boolean fastInterlockResource) throws InvalidSymbolNatureException {
        List<String> resources;
        String resource_name;
        boolean keepResource;

        int initStringCapacity = 60;
        StringBuilder resourceKey = new StringBuilder(initStringCapacity);
        resourceKey.append(plcName).append(":SiemensSpecificParameters:");
        // Fast interlock resources use their own list, chosen ahead of the optimized or
        // non-optimized choice.
        if (fastInterlockResource) {
            resourceKey.append("FastInterlockResources");
        } else {
            resourceKey.append(isOptimized ? "OptimizedTypeResources"
                    : "NoOptimizedTypeResources");
        }
        resources = config
                .getApplicationParameterStringList(resourceKey.toString());
        for (String resourceName : resources) {
            Map<String, Object> map = config
                    .getApplicationParametersMap(resourceKey + ":"
                            + resourceName);

            // The filter checks the list entry name, not the Name value read from the map.
            keepResource = this.checkResource(resourceName, hasBinCommunication,
                    hasAnaCommunication, fastInterlockResource);
            if (keepResource) {
                resource_name = map.get("Name").toString()
                        .replace("Type", representationName);
                TiaSymbolResource resource = new TiaSymbolResource(
                        resource_name, map.get("Nature").toString(),
                        map.get("Description").toString(), 
                        map.get("Associated").toString()
                                .replace("Type", representationName),
                        "");
                resource.setAddress(addressCounter.getAddress(resource
                        .getNature()));
                addResource(resource);
            }

        }

    }

    /**
     * Normal templates drop the binary status DBs when the type has no binary communication and
     * the analog ones when it has no analog communication. Fast interlock templates are always
     * kept.
     */
    private boolean checkResource(String resourceName,
            boolean hasBinCommunication, boolean hasAnaCommunication,
            boolean fastInterlockResource) {
        if (!fastInterlockResource) {
            if (!hasBinCommunication
                    && (resourceName.equals("DB_bin_Status_Type") || resourceName
                            .equals("DB_bin_Status_Type_old")))
                return false;
            if (!hasAnaCommunication
                    && (resourceName.equals("DB_ana_Status_Type") || resourceName
                            .equals("DB_ana_Status_Type_old")))
                return false;
        }

        return true;
    }

    /**
     * Walks device types in the order given by the device order file, not by the specification,
     * and skips types absent from the specification. One address counter is shared by every type,
     * so each type's resources follow the previous type's resources.
     */
    protected void createDeviceInstanceResources(AddressCounter addressCounter)
            throws ResourcesPackageConfigException,
            BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException,
            InvalidSymbolNatureException {

        // Load and parse the Devices Instances
        String deviceOrderFilePath = config
                .getPLCParameter("SiemensSpecificParameters:AddressConfig:DeviceOrderFilePath");
        ResourcesPackageConfig deviceOrderConfig = ResourcesPackageConfig
                .getInstanceFromFile(AbsolutePathBuilder
                        .getAbsolutePath(deviceOrderFilePath));

        // Add the resources of each device type present in the specification.
        String typeName;
        IDeviceType currentType;
        IUNICOSMetaModel theDeviceTypeDefinition;
        boolean hasBinCommunication;
        boolean hasAnaCommunication;
        boolean isOptimized;
        boolean isFastInterlock;
        boolean fastInterlockApp;
        boolean fastInterlockResource;

        // check whether the application has fast interlock DigitalAlarm instances
        fastInterlockApp = !S7Functions.get_instances_FI("DigitalAlarm")
                .isEmpty();

        for (DeviceType deviceType : deviceOrderConfig.getDeviceTypesList()) {
            typeName = deviceType.getName();
            currentType = specFile.getDeviceType(typeName);
            if (currentType == null) {
                continue; // just to make sure
            }

            theDeviceTypeDefinition = deviceTypeFactory
                    .getDeviceType(typeName);
            // Each XPath count comparison evaluates to a Boolean, which is converted to text and
            // parsed back.
            String xpathBinary = "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true'])>0";
            String xpathAnalog = "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true'])>0";

            hasBinCommunication = Boolean
                    .parseBoolean(theDeviceTypeDefinition.getContext()
                            .getValue(xpathBinary).toString());
            hasAnaCommunication = Boolean
                    .parseBoolean(theDeviceTypeDefinition.getContext()
                            .getValue(xpathAnalog).toString());
            // A missing parameter parses as false, selecting the non-optimized template list.
            isOptimized = Boolean.parseBoolean(S7Functions
                    .getTargetDeviceInformationParam("Optimized", typeName));
            isFastInterlock = Boolean
                    .parseBoolean(S7Functions.getTargetDeviceInformationParam(
                            "FastInterlock", typeName));

            String representationName = S7Functions
                    .getTargetDeviceInformationParam("RepresentationName",
                            typeName);

            // create the standard resources of the device type
            fastInterlockResource = false;
            // Standard resources are allocated first, so a type's fast interlock resources
            // directly follow them.
            iterateResources(representationName, addressCounter,
                    hasBinCommunication, hasAnaCommunication, isOptimized,
                    fastInterlockResource);

            // create the additional fast interlock resources
            if (fastInterlockApp && isFastInterlock) {
                fastInterlockResource = true;
                iterateResources(representationName, addressCounter,
                        hasBinCommunication, hasAnaCommunication, isOptimized,
                        fastInterlockResource);
            }

        }
    }

    // Check if there are DB's with same address:
    protected void checkMemoryOverlap() throws Exception {
        checkMemoryOverlap("DB");
    }

    /**
     * Matches nature case-insensitively and throws on the first address already seen, naming that
     * second resource. Resources of other natures are ignored.
     */
    protected void checkMemoryOverlap(String nature) throws Exception {
        Integer resourceAddress;
        Set<Integer> existingAddresses = new HashSet<>();
        for (TiaSymbolResource resource : getResources()) {
            if (resource.getNature() != null
                    && resource.getNature().equalsIgnoreCase(nature)) {
                resourceAddress = resource.getAddress();
                if (existingAddresses.contains(resourceAddress)) {
                    throw new Exception(
                            "Duplicated address for resource: "
                                    + resource.getName());
                } else {
                    existingAddresses.add(resourceAddress);
                }
            }
        }
    }

    public void writeMappingStatus(Level level) {
    }

    /**
     * A missing resource, or a null address, is logged as a warning and yields "" instead of an
     * exception.
     */
    public String getResourceAddress(String name) {
        try {
            return getResource(name).getAddress().toString();
        } catch (Exception e) {
            UABLOGGER.warning("Resource "
                    + name + " has no address assigned.");
            return "";
        }
    }

    public TiaSymbolResource getResource(String name) throws Exception {
        if (symbolResources.containsKey(name)) {
            return symbolResources.get(name);
        } else {
            throw new Exception(
                    "There's no address registered for: " + name + ".");
        }
    }

    /**
     * Returns null for an unknown name; a found resource with a null address would throw
     * NullPointerException here.
     */
    String getResourceAddress(List<TiaSymbolResource> resourcesVector,
            String resourceName) {
        TiaSymbolResource resource = findResource(resourcesVector, resourceName);
        if (resource == null) {
            return null;
        } else {
            return resource.getAddress().toString();
        }
    }

    /**
     * A null list, or a null or empty name, gives null; otherwise it returns the first exact name
     * match, or null.
     */
    protected TiaSymbolResource findResource(
            List<TiaSymbolResource> resourcesVector, String resourceName) {
        if ((resourcesVector == null) || (resourceName == null)
                || ("".equals(resourceName))) {
            return null;
        }
        for (TiaSymbolResource resource : resourcesVector) {
            if (resource.getName().equals(resourceName)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Throws for names not in the symbol table.
     */
    public Integer getDBAddress(String resourceName) throws Exception {
        return getResource(resourceName).getAddress();
    }

    public String getAddress(String instanceInfoName)
            throws CouldNotGetPLCAddressException {
        return null;
    }

    /**
     * Returns the address unchanged when no formatter is set.
     */
    private String formatAddress(String address) {
        if (addressFormatter != null) {
            return addressFormatter.format(address);
        }
        return address;
    }

    public Set<String> getAllKeys() {
        return null;
    }

    /**
     * Looks up keys built by createFullAddressMap; an unknown key yields the formatted empty
     * string and does not throw.
     */
    @Override
    public String computeAddress(String instanceInfoName)
            throws CouldNotGetPLCAddressException {
        if (fullAddresses.containsKey(instanceInfoName)) {
            return formatAddress(fullAddresses.get(instanceInfoName));

        }
        return formatAddress("");

    }

    public void setAddressFormatter(IPLCAddressFormatter formatter) {
        this.addressFormatter = formatter;
    }

}

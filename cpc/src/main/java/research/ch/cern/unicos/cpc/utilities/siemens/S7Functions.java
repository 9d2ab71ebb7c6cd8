package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.APlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;

/**
 * Some Functions needed in S7
 */
public class S7Functions {

  /**
   * Set only by initialize and false until then. In that state no simple DB names are returned.
   */
  private static boolean isLargeApplication = false;

  private static final String xpathRepName = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='RepresentationName']/defaultValue";
  private static final String xpathLimitSize = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='LimitSize']/defaultValue";

  /**
   * These sets stay null until initialize has run processingFI. get_instances_FI and
   * isFastInterlock depend on that having happened.
   */
  private static LinkedHashSet<IDeviceInstance> FIDI;
  private static LinkedHashSet<IDeviceInstance> FIDA;
  private static LinkedHashSet<IDeviceInstance> FIONOFF;
  private static LinkedHashSet<IDeviceInstance> FIDO;

  private static HashSet<IDeviceInstance> FIObjects;

  /***
   * This method construct the fast interlock objects
   *
   * @throws Exception
   *           if the project instances cannot be read
   */
  private static void processingFI() throws Exception {

    // Unordered candidate sets. The ordered fields are filled later by walking each device type's
    // instance list, so their order follows the project, not the alarms.
    HashSet<IDeviceInstance> uoFIDI = new HashSet<>();
    HashSet<IDeviceInstance> uoFIONOFF = new HashSet<>();
    HashSet<IDeviceInstance> uoFIDO = new HashSet<>();

    // Every run replaces all the sets, so results never carry over from an earlier initialize.
    FIObjects = new HashSet<>();

    FIDI = new LinkedHashSet<>();
    FIDA = new LinkedHashSet<>();
    FIONOFF = new LinkedHashSet<>();
    FIDO = new LinkedHashSet<>();

    IInstancesFacade theUnicosProject = ((AGenerationPlugin) APlugin.getPluginInterface()).getUnicosProject();

    // Only alarms whose Fast Interlock Type attribute is non-empty count as fast interlock alarms.
    FIDA.addAll(theUnicosProject.findMatchingInstances("DigitalAlarm",
        "'#LogicDeviceDefinitions:Fast Interlock Type#'!=''"));

    if (!FIDA.isEmpty()) {

      for (IDeviceInstance alarm : FIDA) {

        // Get all the instances of digital inputs used in the Alarms
        String[] DIset = alarm.getAttributeData("FEDeviceEnvironmentInputs:Input").split(" ");
        // Inputs are split on single spaces. Empty tokens from repeated spaces are skipped, and
        // AND, OR and NOT in any case are treated as operators, not names.
        for (String currentDI : DIset) {
          if (!currentDI.equals("")) {
            if (!(currentDI.toUpperCase().equals("AND") || currentDI.toUpperCase().equals("OR")
                || currentDI.toUpperCase().equals("NOT"))) {
              uoFIDI.add(theUnicosProject.findInstanceByName(currentDI));
            }
          }
        }
        // Get all the instances of onoff used in the Alarms
        String[] ONOFFset = alarm.getAttributeData("LogicDeviceDefinitions:Master").replace(",", " ").split(" ");
        for (String currentONOFF : ONOFFset) {
          if (!currentONOFF.equals("")) {
            IDeviceInstance currentONOFFInstance = theUnicosProject.findInstanceByName(currentONOFF);
            // Masters that are no instance or not of type OnOff are ignored, and so are their outputs.
            if (currentONOFFInstance != null && currentONOFFInstance.getDeviceTypeName().equals("OnOff")) {

              uoFIONOFF.add(currentONOFFInstance);

              // Both the On and Off outputs are collected, and commas count as separators. Joining
              // with a space means an empty attribute only gives empty tokens, which are skipped.
              String[] DOset = (currentONOFFInstance.getAttributeData("FEDeviceOutputs:Process Output") + " "
                  + currentONOFFInstance.getAttributeData("FEDeviceOutputs:Process Output Off")).replace(",", " ")
                      .split(" ");

              for (String currentDO : DOset) {
                if (!currentDO.equals("")) {
                  uoFIDO.add(theUnicosProject.findInstanceByName(currentDO));
                }
              }
            }
          }
        }
      }
      // filter all the objects with fast interlock
      for (IDeviceInstance input : theUnicosProject.getDeviceType("DigitalInput").getAllDeviceTypeInstances()) {
        // Only instances of that type found among the candidates are kept. A name that did not
        // resolve never matches here.
        if (uoFIDI.contains(input)) {
          FIDI.add(input);
        }
      }

      for (IDeviceInstance onoff : theUnicosProject.getDeviceType("OnOff").getAllDeviceTypeInstances()) {
        if (uoFIONOFF.contains(onoff)) {
          FIONOFF.add(onoff);
        }
      }

      for (IDeviceInstance output : theUnicosProject.getDeviceType("DigitalOutput").getAllDeviceTypeInstances()) {
        if (uoFIDO.contains(output)) {
          FIDO.add(output);
        }
      }
    }

    // Built even when there are no fast interlock alarms, in which case every set is empty.
    FIObjects.addAll(FIDI);
    FIObjects.addAll(FIDA);
    FIObjects.addAll(FIONOFF);
    FIObjects.addAll(FIDO);
  }

  /***
   * This method return the instances of the interlock object
   *
   * @param deviceType
   *          device type
   * @return the instances of the interlock object
   */
  public static LinkedHashSet<IDeviceInstance> get_instances_FI(String deviceType) {

    // Known types return the stored set itself; unknown types get a new empty set.
    switch (deviceType) {
    case "DigitalInput":
      return FIDI;
    case "DigitalAlarm":
      return FIDA;
    case "OnOff":
      return FIONOFF;
    case "DigitalOutput":
      return FIDO;
    default:
      return new LinkedHashSet<>();
    }
  }

  /***
   * This method check if an object is fast interlock
   *
   * @param deviceInstance
   *          device's instance
   * @return true if the object is fast interlock false otherwise
   */
  public static boolean isFastInterlock(IDeviceInstance deviceInstance) {
    return FIObjects.contains(deviceInstance);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param theUnicosProject
   *          UNICOS Project
   * @param name
   *          the instance name
   * @param deviceTypes
   *          the device type name
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, String deviceTypes) throws Exception {
    return s7db_id(theUnicosProject, name, deviceTypes, false);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance for the default Unicos Project.
   *
   * @param name
   *          the instance name
   * @param deviceTypes
   *          the device type name
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(String name, String deviceTypes) throws Exception {
    IInstancesFacade theUnicosProject = ((AGenerationPlugin) APlugin.getPluginInterface()).getUnicosProject();
    return s7db_id(theUnicosProject, name, deviceTypes, false);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param theUnicosProject
   *          UNICOS Project
   * @param name
   *          the instance name
   * @param deviceTypes
   *          the device type name
   * @param isDBSimpleRequested
   *          if the simple DB requested
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, String deviceTypes,
      boolean isDBSimpleRequested) throws Exception {

    // Lookup by both type and name. A null result yields "".
    IDeviceInstance instance = theUnicosProject.findInstanceByName(deviceTypes, name);
    return s7db_id(instance, isDBSimpleRequested);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance for the default Unicos Project.
   *
   * @param name
   *          the instance name
   * @param deviceTypes
   *          the device type name
   * @param isDBSimpleRequested
   *          if the requested instance has a simple DB
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(String name, String deviceTypes, boolean isDBSimpleRequested) throws Exception {
    IInstancesFacade theUnicosProject = ((AGenerationPlugin) APlugin.getPluginInterface()).getUnicosProject();

    return s7db_id(theUnicosProject, name, deviceTypes, isDBSimpleRequested);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param theUnicosProject
   *          the Unicos Project
   * @param name
   *          the instance name
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name) throws Exception {
    return s7db_id(theUnicosProject, name, false);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance. For the default Unicos project
   *
   * @param name
   *          the instance name
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(String name) throws Exception {
    IInstancesFacade theUnicosProject = ((AGenerationPlugin) APlugin.getPluginInterface()).getUnicosProject();
    return s7db_id(theUnicosProject, name);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param theUnicosProject
   *          the Unicos Project
   * @param name
   *          the instance name
   * @param isDBSimpleRequested
   *          if the requested instance has a simple DB
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, boolean isDBSimpleRequested)
      throws Exception {

    // Lookup by name only, across all device types.
    IDeviceInstance instance = theUnicosProject.findInstanceByName(name);
    return s7db_id(instance, isDBSimpleRequested);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param name
   *          the instance name
   * @param isDBSimpleRequested
   *          if the requested instance has a simple DB
   * @return the s7 DB name
   * @throws Exception
   *           if the instance lookup fails
   */
  public static String s7db_id(String name, boolean isDBSimpleRequested) throws Exception {
    IInstancesFacade theUnicosProject = ((AGenerationPlugin) APlugin.getPluginInterface()).getUnicosProject();
    return s7db_id(theUnicosProject, name, isDBSimpleRequested);
  }

  /**
   * This function return the name of the datablock for the device instance. It
   * does not return the variable path inside the DB. It gets the name of the
   * instance.
   *
   * @param instance
   *          instance
   * @param isDBSimpleRequested
   *          if the requested instance has a simple DB
   * @return the s7 DB name, empty if the instance is null or its type information cannot be read
   * @throws Exception
   *           declared for callers; errors reading the type information are caught
   */
  public static String s7db_id(IDeviceInstance instance, boolean isDBSimpleRequested) throws Exception {

    if (instance == null) {
      return "";
    }

    final IDeviceTypeFactory deviceTypeFactory = DeviceTypeFactory.getInstance();

    try {
      final IUNICOSMetaModel theDeviceTypeDefinition = deviceTypeFactory.getDeviceType(instance.getDeviceTypeName());
      // Both values come from the type's Siemens TargetDeviceInformation attributes. A non-numeric
      // LimitSize is caught below and yields "".
      final String nameRepresentation = theDeviceTypeDefinition.getContext().getValue(xpathRepName).toString();
      int limitSize = Integer.parseInt(theDeviceTypeDefinition.getContext().getValue(xpathLimitSize).toString());
      String deviceTypeName = instance.getDeviceTypeName();

      // Checked in this order: fast interlock DB, then simple DB, then a split by instance number.
      // The result always ends with '.', so callers append the field name.
      if (isFastInterlock(instance)) {
        return "DB_" + nameRepresentation + "_FI." + nameRepresentation + "_SET.";
      } else if (shouldReturnSimple(isDBSimpleRequested, deviceTypeName)) {
        return "DB_" + nameRepresentation + "_All_S." + nameRepresentation + "_SET.";
      } else {
        // With representation X and LimitSize 100, instance 100 gives "DB_X_All.X_SET." and
        // instance 101 gives "DB_X_All2.X_SET.".
        if (instance.getInstanceNumber() <= limitSize) {
          return "DB_" + nameRepresentation + "_All." + nameRepresentation + "_SET.";
        } else {
          return "DB_" + nameRepresentation + "_All2." + nameRepresentation + "_SET.";
        }
      }

    } catch (Exception e) {
      // Any failure reading the type definition only prints the stack trace and returns "".
      e.printStackTrace();
    }
    return "";
  }

  private static boolean shouldReturnSimple(boolean isDBSimpleRequested, String deviceTypeName) {
    // The simple DB applies only to these three types, only in large-application mode, and only
    // when the caller asks for it.
    Set<String> simpleDevices = new HashSet<>(Arrays.asList("AnalogInputReal", "DigitalInput", "AnalogInput"));

    return isLargeApplication && isDBSimpleRequested && simpleDevices.contains(deviceTypeName);
  }

  public static boolean isLargeApplication() throws GenerationException {
    return isLargeApplication;
  }

  public static void initialize() {
    try {
      // Only "true", in any case, enables large-application mode. If reading the parameter throws
      // GenerationException, the mode is false, the fast interlock sets are not rebuilt and the
      // generation reports the error.
      AGenerationPlugin plugin = (AGenerationPlugin) AGenerationPlugin.getPluginInterface();
      String largeApplication = plugin.getXMLConfig().getPLCParameter("GeneralConfiguration:LargeApplication", false);
      isLargeApplication = "true".equalsIgnoreCase(largeApplication);
      // A GenerationException from here also resets large-application mode to false, even after
      // the parameter was read. Other exceptions leave the mode as read. Either is a generation error.
      processingFI();
    } catch (GenerationException e) {
      isLargeApplication = false;
      ((AGenerationPlugin) APlugin.getPluginInterface()).writeErrorInUABLog(e.getMessage());
    } catch (Exception e) {
      ((AGenerationPlugin) APlugin.getPluginInterface())
          .writeErrorWithStackTrace("Exception building the fast interlock objects: " + e.getMessage(), e);
    }
  }

  /**
   * Returns "" when the attribute cannot be read, logging at SEVERE. With parameterName LimitSize
   * the XPath equals xpathLimitSize.
   */
  public static String getTargetDeviceInformationParam(String parameterName, String typeName) {

    String value = "";
    try {
      final IDeviceTypeFactory deviceTypeFactory = DeviceTypeFactory.getInstance();
      final IUNICOSMetaModel theDeviceTypeDefinition = deviceTypeFactory.getDeviceType(typeName);

      final String xpath = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='"
          + parameterName + "']/defaultValue";

      value = theDeviceTypeDefinition.getContext().getValue(xpath).toString();
    } catch (Exception e) {
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Exception getting the target device information '"
          + parameterName + "' for the device '" + typeName + "': " + e.getMessage());
    }

    return value;
  }
}

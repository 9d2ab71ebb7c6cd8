package research.ch.cern.unicos.reverseengineering.utilities.bo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeDataDTO;
import research.ch.cern.unicos.core.extended.spec.model.DeviceTypeInstanceDTO;
import research.ch.cern.unicos.reverseengineering.utilities.model.DeviceTypeFormatDTO;
import research.ch.cern.unicos.reverseengineering.utilities.model.DeviceTypeFormatDataDTO;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/**
 * Parses the WinCC OA database and converts it to object structures.
 */
public abstract class WinccoaDbFileToDeviceInstances
{
  /**
   * The device type format contains the format of several device types.
   */
  private DeviceTypeFormatDataDTO deviceFormats;

  /**
   * Gets the device type format name for the given name of the WinCC OA database. By default this is the same as
   * the device type name.
   * 
   * @param nameInExportFile
   *          the device type name as in the WinCC OA export file.
   * @return the device type format name for further processing.
   */
  protected String getDeviceTypeFormatName(String nameInExportFile)
  {
    // By default the format shares the type's name. Override this to map an export name to another
    // format.
    return getDeviceTypeName(nameInExportFile);
  }

  /**
   * Gets the device type name of the WinCC OA database. The name contains for example the project name: <br>
   * IHEBV:: [BV.LT.#UNICOS::]AICP<br>
   * The "IHEBV::"-part must always be removed. The "#UNICOS"-part depends on the project, can be also "#SPS1" or other names.
   * 
   * @param nameInExportFile
   *          the device type name as in the WinCC OA export file.
   * @return the extracted device type name for further processing.
   */
  protected abstract String getDeviceTypeName(String nameInExportFile);

  /**
   * Extracts the given instance's name.
   * 
   * @param instance
   *          the device instance
   * @return the instance name
   */
  protected abstract String extractInstanceName(DeviceTypeInstanceDTO instance);

  /**
   * Gets and parses the specified WinCC OA file.
   * 
   * @param winccoaFile
   *          the path to the WinCC OA file
   * @param deviceFormats
   *          the format of the devices
   * @return the extraced device types.
   */
  public DeviceTypeDataDTO getWinccoaDbData(String winccoaFile, DeviceTypeFormatDataDTO deviceFormats)
  {
    int lineNo = 0; // line counter while reading
    DeviceTypeDataDTO deviceTypes = new DeviceTypeDataDTO();

    // Each call replaces the formats that all helper methods read.
    this.deviceFormats = deviceFormats;

    UABLogger.getLogger("UABLogger").log(Level.INFO, "Reading WinCCOA input file: " + winccoaFile, UserReportGenerator.type.PROGRAM);

    // The file is always decoded as Windows-1252, whatever the platform default.
    try (
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(winccoaFile),
          Charset.forName("Windows-1252")))
    )
    {
      String line;

      while((line = br.readLine()) != null)
      {
        line = line.trim();
        // The counter is 1-based and counts every line, including skipped ones, so warnings point
        // at the physical line in the file.
        lineNo++;

        parseLine(line, lineNo, deviceTypes);
      }
    }
    catch (FileNotFoundException e)
    {
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The WinCC OA input file does not exist: " + winccoaFile,
          UserReportGenerator.type.DATA);
    }
    catch (IOException e)
    {
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Error while reading WinCC OA input file: " + winccoaFile,
          UserReportGenerator.type.DATA);
    }

    // Read errors are only logged. The caller gets the types parsed so far, which is empty if the
    // file is missing.
    return deviceTypes;
  }

  private void parseLine(String line, int lineNo, DeviceTypeDataDTO deviceTypes)
  {
    if(isDeviceInstanceLine(line))
    {
      // only the device instances
      String[] splittedData = line.split(";", -1);

      // The split keeps trailing empty fields because of the -1 limit. For example, "AI;x;"
      // becomes [AI, x, ""] rather than [AI, x]. This makes the column count stable for the format
      // check below.
      List<String> columns = extractRelevantDataColumns(splittedData);

      String rawDeviceTypeName = extractRawDeviceTypeName(splittedData);
      String deviceTypeName = getDeviceTypeName(rawDeviceTypeName);
      String deviceTypeFormatName = getDeviceTypeFormatName(rawDeviceTypeName);

      if(isDeviceFormatCorrect(lineNo, columns, deviceTypeFormatName))
      {
        addDeviceInstance(deviceTypes, columns, deviceTypeName, deviceTypeFormatName);
      }
    }
  }

  /**
   * Extracts the raw device type name.
   * @param splittedData The splitted line
   * @return The raw device type name
   */
  protected String extractRawDeviceTypeName(String[] splittedData)
  {
    return splittedData[0];
  }

  /**
   * Extracts the relevant data columns, i.e. all columns except the last one.
   * @param splittedData The splitted data
   * @return The relevant data columns.
   */
  protected List<String> extractRelevantDataColumns(String[] splittedData)
  {
    List<String> columns = new ArrayList<>(Arrays.asList(splittedData));
    // The array from a -1 split always has at least one element, so this removal never fails. The
    // type-name column is kept, so it maps to format entry 0.
    columns.remove(columns.size() - 1);
    
    return columns;
  }
  
  /**
   * Adds the given instance to the device type instances.
   * 
   * @param deviceTypes
   * @param instanceData
   * @param deviceTypeName
   * @param deviceTypeFormatName
   */
  private void addDeviceInstance(DeviceTypeDataDTO deviceTypes, List<String> instanceData, String deviceTypeName, String deviceTypeFormatName)
  {

    // the device type format
    DeviceTypeFormatDTO deviceTypeFormat = deviceFormats.getDeviceTypeFormat(deviceTypeFormatName);

    // the device type
    DeviceTypeDTO deviceType = deviceTypes.getDeviceType(deviceTypeName);
    // The type is created on its first instance, and later lines of the same type are appended to
    // it.
    if(deviceType == null)
    {
      deviceType = new DeviceTypeDTO(deviceTypeName);
      deviceTypes.addDeviceType(deviceType);
    }

    // the instance's data
    DeviceTypeInstanceDTO instance = new DeviceTypeInstanceDTO();

    for (int i = 0; i < instanceData.size(); i++) {

      String value = instanceData.get(i);

      // This relies on isDeviceFormatCorrect having run first. Column i is stored under format
      // name i, and equal sizes keep get(i) within range.
      instance.addAttribute(deviceTypeFormat.getFormat().get(i), value);
    }

    // The name is read only after all attributes are set, because the subclass extracts it from
    // those attributes.
    instance.setName(extractInstanceName(instance));

    deviceType.addInstance(instance);
  }

  /**
   * Checks the number of format columns to the instance data columns.
   * 
   * @param lineNo
   * @param columns
   * @param deviceTypeName
   * @return true, if a format exists and its column count matches, false otherwise.
   */
  private boolean isDeviceFormatCorrect(int lineNo, List<String> columns, String deviceTypeName)
  {
    // get the device format of the type
    DeviceTypeFormatDTO deviceTypeFormat = deviceFormats.getDeviceTypeFormat(deviceTypeName);

    if(deviceTypeFormat == null)
    {
      // no device format for this type
      UABLogger.getLogger("UABLogger").log(Level.WARNING, "Line " + lineNo + ": There is no device format for type " + deviceTypeName + ".",
          UserReportGenerator.type.DATA);
      // The line is skipped, and parsing continues with the next one.
      return false;
    }

    int deviceFormatSize = deviceTypeFormat.getFormat().size();
    int exportFileDataColumnsNumber = columns.size();
    if(exportFileDataColumnsNumber != deviceFormatSize)
    {
      // different number of columns
      UABLogger.getLogger("UABLogger").log(Level.WARNING, "Line " + lineNo + ": Device format for " + deviceTypeName + " has different number of columns ("
          + deviceFormatSize + ") than input data (" + exportFileDataColumnsNumber + ").",
          UserReportGenerator.type.DATA);
      // A column-count mismatch also skips just this line.
      return false;
    }

    return true;
  }

  /**
   * Checks if the line contains a device instance. Ignores the header line and other lines.
   * 
   * @param line
   * @return true, if the line contains device type data, false otherwise.
   */
  private boolean isDeviceInstanceLine(String line)
  {
    boolean isInstanceLine = false;

    // Lines are trimmed before this check, so indented "#" lines are still skipped as header or
    // comment lines.
    if(line != null && !line.startsWith("#"))
    {
      // the first column holds the device type name
      String[] split = line.split(";", -1);

      String nameInExportFile = split[0];
      String deviceType = getDeviceTypeName(nameInExportFile);

      // A line is accepted by its device type name. The format itself is then looked up by the
      // format name, so an overriding getDeviceTypeFormatName can still be rejected later with a
      // warning.
      if(deviceFormats.getDeviceTypes().contains(deviceType))
      {
        isInstanceLine = true;
      }
    }

    return isInstanceLine;
  }
}

/*
 * Collects generated XML strings keyed by data type and validates each one against the matching
 * XSD file in an installed application's schema folder. addData stores or replaces the XML for a
 * type, validate checks every stored entry, and cleanData empties them, so entries persist across
 * validate calls until cleaned. For each entry, the schema directory is found by reading a Windows
 * registry value that names an executable, extracting its path, and taking the SrcXmlSchema
 * directory beside it. Failures are logged and counted, not thrown.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.registry.WindowsRegistryReader;

@Component
public class SchneiderDataValidation {

  private static final Logger LOGGER = Logger.getLogger(SchneiderDataValidation.class.getName());
  private static final UABLogger UABLOGGER = UABLogger.getLogger("UABLogger");
  /**
   * Matches a drive-letter path such as C:\Dir\app.exe. Each segment excludes characters forbidden
   * in Windows names, and a backslash may follow a segment only when the segment does not end in a
   * space or dot. Given "C:\Dir\app.exe" "%1", the match is C:\Dir\app.exe because the quote ends
   * it.
   */
  private static final Pattern WINDOWS_PATH_PATTERN = Pattern.compile("[a-zA-Z]:\\\\(((?![<>:\"\\/\\\\|?*]).)+((?<![ .])\\\\)?)*");

  /**
   * Holds one XML string per type and iterates in enum declaration order, so validation runs
   * COMMUNICATION, MAPPING, INSTANCE, then LOGIC.
   */
  private final EnumMap<UnityDataValidationType, String> dataForValidation = new EnumMap<>(UnityDataValidationType.class);

  /**
   * Counts failed entries for the current validate call; validateOutput increments it from inside
   * the forEach lambda.
   */
  private int errors;

  public void validate() {

    // The map is empty when addData has not been called since construction or since the last
    // cleanData.
    if (dataForValidation.isEmpty()) {
      UABLOGGER.log(Level.INFO, "Validation was not performed. First generate some data to be validated.");
      return;
    }

    UABLOGGER.log(Level.INFO, "Validating output files against Schneider schema . . .");

    // Reset on each call, so the reported count covers only this run.
    errors = 0;

    dataForValidation.forEach((k, v) -> validateOutput(v, k));

    UABLOGGER.log(Level.INFO, "Validation completed with " + errors + " errors.");
  }

  public void addData(String data, UnityDataValidationType unityDataValidationType) {
    dataForValidation.put(unityDataValidationType, data);
  }

  public void cleanData() {
    dataForValidation.clear();
  }

  private void validateOutput(String xmlData, UnityDataValidationType unityDataValidationType) {

    // The registry is read again for every stored entry. Without a directory, the entry is skipped
    // with a warning and is not counted as an error.
    Optional<String> unityValidationSchemaDirectory = getSchemaDirectory();

    if (unityValidationSchemaDirectory.isPresent()) {

      File schemaFile = new File(unityValidationSchemaDirectory.get() + File.separator + unityDataValidationType.getFileName());
      // A missing schema file skips the entry silently, without counting an error.
      if (!isSchemaDefined(schemaFile)) {
        return;
      }

      try {
        validateXmlAgainstSchemaFile(xmlData, schemaFile);
      } catch (IOException | SAXException e) {
        UABLOGGER.severe("Generated '" + unityDataValidationType.name().toLowerCase() + "' data failed validation: " + e.getMessage());
        LOGGER.log(Level.SEVERE, "Generated '" + unityDataValidationType.name().toLowerCase() + "' data failed validation: ", e);
        errors++;
      }
    } else {
      UABLOGGER.warning("Unable to setup output validation environment. Output validation was not performed.");
    }
  }

  // Control Expert is looked up first, Unity Pro is the fallback
  private Optional<String> getSchemaDirectory() {
    // orElseGet reads the second key only when the first yields no usable directory.
    return getControlExpertSchemaDirectory().map(Optional::of).orElseGet(this::getUnitySchemaDirectory);
  }

  private Optional<String> getControlExpertSchemaDirectory() {
    return getUnitySchemaDirectory("SOFTWARE\\Classes\\ControlExpert.sta\\shell\\open\\command\\");
  }

  private Optional<String> getUnitySchemaDirectory() {
    return getUnitySchemaDirectory("SOFTWARE\\Classes\\UnityPro.Application\\shell\\open\\command\\");
  }

  // 131097 corresponds to 00020019 value in decimal
  private Optional<String> getUnitySchemaDirectory(String regeditKey) {

    File unitySchemaDirectory = null;

    try {
      // The value read may be a full command line with quotes and arguments; getWindowsPath keeps
      // only the path part.
      String unityExecutableRegistryValue = WindowsRegistryReader.getRegistryComponentValue(131097, regeditKey, "(Default)");

      // A value containing no drive-letter path throws IOException, which the catch below turns
      // into an empty result.
      File unityExecutableFile =
          getWindowsPath(unityExecutableRegistryValue)
              .map(File::new)
              .orElseThrow(() -> new IOException("Unity registry value format cannot be parsed."));

      if (unityExecutableFile.exists() && unityExecutableFile.isFile()) {
        // For example, C:\Dir\app.exe gives C:\Dir\SrcXmlSchema.
        unitySchemaDirectory = Paths.get(unityExecutableFile.getParent(), "SrcXmlSchema").toFile();
      } else {
        LOGGER.log(Level.SEVERE,
                     "Unity configuration is invalid. Registry value for Unity executable was found, "
                         + "but the file is not present in the filesystem. Check if Unity is installed "
                         + "or if the newer Unity version is still writing the same registry value.");
      }

      // When the executable was missing, this is still null, so both error messages are logged
      // before the method returns empty.
      if (unitySchemaDirectory != null && unitySchemaDirectory.exists() && unitySchemaDirectory.isDirectory()) {
        return Optional.of(unitySchemaDirectory.getAbsolutePath());
      } else {
        LOGGER.log(Level.SEVERE,
                     "Unity XML schema directory was not found. Check whether XML schema directory "
                         + "location inside Unity installation folder has changed.");
      }

    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "An error occurred reading Windows registry.", e);
    }

    return Optional.empty();
  }

  /**
   * Method for checking if a schema declaration can be found at the given file path.
   * 
   * 
   * @return True if a schema declaration can be found at the given path, false otherwise.
   */
  private boolean isSchemaDefined(File schemaFile) {
    return schemaFile.exists() && !schemaFile.isDirectory();
  }

  /**
   * A new SchemaFactory and Schema are built on each call. The XML string is encoded as UTF-8
   * bytes, and since no error handler is set, the first schema error is thrown as SAXException.
   */
  private void validateXmlAgainstSchemaFile(String xmlData, File schemaFile)
      throws SAXException, IOException {

    // create a SchemaFactory capable of understanding WXS schemas
    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    // load a WXS schema, represented by a Schema instance
    Schema schema = schemaFactory.newSchema(schemaFile);
    // create a Validator instance, which can be used to validate an instance document
    Validator validator = schema.newValidator();
    // validate the XML data
    validator.validate(new StreamSource(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8))));
  }

  /**
   * Returns the first substring matching WINDOWS_PATH_PATTERN, trimmed, or empty when none
   * matches.
   */
  protected Optional<String> getWindowsPath(String text) {
    Matcher matcher = WINDOWS_PATH_PATTERN.matcher(text);
    Optional<String> windowsPath = matcher.find() ? Optional.of(matcher.group()) : Optional.empty();
    return windowsPath.map(String::trim);
  }
}

package research.ch.cern.unicos.cpc.utilities.schneider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.utilities.WriteOutputFile;

/**
 * Class that is responsible for extracting Schneider variables into a defined XML
 * format. Represents a similiar mechanism to the Schneider Unity Pro variable exporter tool.
 */
public class VariableExporter {

  private static final Logger LOGGER = Logger.getLogger(VariableExporter.class.getName());

  private static final String DATABLOCK_START = "<dataBlock>";
  private static final String DATABLOCK_END = "</dataBlock>";

  /**
   * Exports the variables from the xsc=.nort and the default Schneider files into
   * two independent files: a simple text one, and an XML one. Internally uses the
   * {@link #extractVariablesXML(String, File...)} method
   *
   * @param pathPrefix
   *          the path files prefix
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @param filesWithVariables
   *          files with variables
   */
  public void exportVariables(String pathPrefix, String nortDataContent, File... filesWithVariables) {
    // The text file is merged by name and sorted, while the .xsy file keeps every raw entry in
    // source order, duplicates included; each output reads the files again.
    writeVariablesToFile(new File(pathPrefix + ".txt"), getVariables(nortDataContent, filesWithVariables));
    WriteOutputFile.WriteFile(pathPrefix + ".xsy", extractVariablesXML(nortDataContent, filesWithVariables));
  }

  /**
   * Extracts variables and their additional information from the xsc=.nort XML data
   * into an XML file format. Represents a similar format output as the Schneider variable
   * exporter tool.
   * Analyzes the both xsc=.nort and default Schneider files for variables.
   *
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @param filesWithVariables
   *          files with variables
   * @return the variables and their additional information in XML format
   */
  private String extractVariablesXML(String nortDataContent, File... filesWithVariables) {
    // Fixed header that opens the dataBlock element; the trailer below closes it, so the extracted
    // entries always sit inside a single dataBlock.
    String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<VariablesExchangeFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"VariablesExchangeFile.xsy\">\n" +
        "    <fileHeader company=\"Schneider Automation\" content=\"Variable source file\" dateTime=\"date_and_time#2017-01-01 00:00:00\" product=\"Unity Pro XL V5.0\"/>\n" +
        "    <contentHeader dateTime=\"date_and_time#2017-01-01 00:00:00\" name=\"Full Premium/Quantum\" version=\"3.0.0\"/>\n" +
        "    <dataBlock>\n";

    // Within one source the entries are joined by "\n", but StringBuilder::append puts nothing
    // between the results of different sources.
    String extractedVariables = processContents(
        StringBuilder::new, this::extractVariablesXML, StringBuilder::append, StringBuilder::toString,
        nortDataContent, filesWithVariables);

    String trailer = "\n    </dataBlock>\n" +
        "</VariablesExchangeFile>";

    return header + extractedVariables + trailer;
  }

  private String extractVariablesXML(String dataContent) {
    // Each element is the raw variables element text, with its line breaks already removed.
    return getVariables(this::parseXmlBlock, dataContent)
        .stream().collect(Collectors.joining("\n"));
  }

  private Stream<String> parseXmlBlock(String dataBlock) {
    // Function.identity keeps the matched text unchanged, so the XML output copies entries exactly
    // as found.
    return extractVariablesFromBlock(Function.identity(), dataBlock).stream();
  }

  /**
   * Concrete method for processing the contents from multiple sources (such as nort XML data and
   * the default Schneider files) and aggregate the results.
   * The concrete parsers use a specific, internal format to get the variables.
   *
   * @param aggregatorSupplier
   *          aggregator object supplier of type R used to aggregate the results
   * @param contentParser
   *          content parser function responsible to get variables in an inner S type
   * @param accumulator
   *          the aggregator accumulator function for the aggregated values
   * @param finalizer
   *          the aggregator finalizer function
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @param filesWithVariables
   *          files with variables
   * @param <R>
   *          aggregated type
   * @param <S>
   *          parsed content type
   * @param <T>
   *          final result type
   * @return the finally aggregated result
   */
  private <T, R, S> T processContents(
      Supplier<R> aggregatorSupplier, Function<String, S> contentParser,
      BiConsumer<R, S> accumulator, Function<R, T> finalizer,
      String nortDataContent, File... filesWithVariables) {

    // The nort content is always parsed first and the files follow in the given order. Merging
    // keeps the first entry seen, so later files only fill in gaps.
    R aggregator = aggregatorSupplier.get();
    accumulator.accept(aggregator, contentParser.apply(nortDataContent));

    // A null file array means only the nort content is used, and files that do not exist are
    // skipped without notice.
    if (filesWithVariables != null) {
      Arrays.stream(filesWithVariables).filter(File::exists)
          .forEach(file -> accumulator.accept(aggregator, contentParser.apply(readFileContents(file))));
    }
    return finalizer.apply(aggregator);
  }

  /**
   * Parses the nort XML data content and the default Schneider files for variables.
   *
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @param filesWithVariables
   *          files with variables
   * @return parsed {@link SchneiderVariable} variables
   */
  private List<SchneiderVariable> getVariables(String nortDataContent, File... filesWithVariables) {
    return processContents(
        HashMap::new,
        this::getContentVariables,
        this::addVariables,
        m -> {
          // HashMap iteration order is unspecified, so the list is sorted by the variables'
          // natural ordering to give repeatable output.
          List<SchneiderVariable> varList = new ArrayList<>(m.values());
          Collections.sort(varList);
          return varList;
        },
        nortDataContent, filesWithVariables);
  }

  /**
   * Reads the file contents.
   *
   * @param file
   *          the file to be read
   * @return the file contents, empty if any exception occurs
   */
  private String readFileContents(File file) {
    // On a read error the file contributes "" and is logged only at FINE, so a failed file just
    // adds no variables.
    String fileContent = "";
    try {
      fileContent = FileUtils.readFileToString(file, "UTF-8");
    } catch (IOException e) {
      String message = "Exception reading content from file: " + file.getAbsolutePath();
      LOGGER.log(Level.FINE, message, e);
    }
    return fileContent;
  }

  /**
   * Parses the contents for variables, using a variable parser. Is initially used
   * to parse the nort XML data content for variable entries using an internal format.
   *
   * @param variableParser
   *          variable parser (takes the variable entry data and returns a variable object)
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @param <T>
   *          extracted variable type
   * @return parsed extracted variables
   */
  private <T> List<T> getVariables(Function<String, Stream<T>> variableParser, String nortDataContent) {
    // Each dataBlock section is parsed on its own, and text outside dataBlock tags is ignored.
    return Arrays.stream(ArrayUtils.nullToEmpty(StringUtils.substringsBetween(nortDataContent, DATABLOCK_START, DATABLOCK_END)))
        .flatMap(variableParser)
        .collect(Collectors.toList());
  }

  /**
   * Parses the contents for variables.
   *
   * @param nortDataContent
   *          nort XML data content in which variables should be searched
   * @return parsed variables in the internal format
   */
  List<SchneiderVariable> getContentVariables(String nortDataContent) {
    return getVariables(block -> extractVariablesFromBlock(block).stream(), nortDataContent);
  }

  /**
   * Extracts the simple internal variable information such as name, type and the address from the single variable entry blocks.
   *
   * @param variableParser
   *          parser in which variable is constructed, given the variable information
   * @param dataBlock
   *          nort XML data block in which variables should be searched
   * @return the list of variables in the XML block
   */
  private <T> List<T> extractVariablesFromBlock(Function<String, T> variableParser, String dataBlock) {
    List<T> extractedVariables = new ArrayList<>();

    // Line breaks are removed because '.' in the pattern below does not match them, and a
    // variables element may span several lines. Adjacent lines are joined with no space between
    // them.
    String block = dataBlock.replaceAll("\n|\r\n|\r", "");
    // Reluctant match: each hit runs from an opening "<variables" to the nearest following
    // "</variables>".
    Pattern variableEntryPattern = Pattern.compile("<variables.*?</variables>");
    Matcher m = variableEntryPattern.matcher(block);
    while (m.find()) {
      extractedVariables.add(variableParser.apply(m.group()));
    }
    return extractedVariables;
  }

  /**
   * Extracts the simple internal variable information such as name, type and the address from the single variable entry blocks.
   *
   * @param dataBlock
   *          nort XML data block in which variables should be searched
   * @return the list of variables in the XML block
   */
  private List<SchneiderVariable> extractVariablesFromBlock(String dataBlock) {
    return extractVariablesFromBlock(this::parseVariable, dataBlock);
  }

  /**
   * Parses simple variable information entries from the original file format.
   * Takes variable's name, type, address and the default value.
   *
   * @param variableEntry
   *          single variable entry information
   * @return the variable object with all the parameters in a simple data structure
   */
  private SchneiderVariable parseVariable(String variableEntry) {

    // A missing name becomes "" and a missing default value becomes "", but a missing type or
    // address stays null. The text writer turns null into an empty column. The default value is
    // found only when written exactly as variableInit value="...".
    String name = extractByRegex(variableEntry, Pattern.compile("name=\"(.*?)\"")).orElse("");
    String typeName = extractByRegex(variableEntry, Pattern.compile("typeName=\"(.*?)\"")).orElse(null);
    String topologicalAddress = extractByRegex(variableEntry, Pattern.compile("topologicalAddress=\"(.*?)\"")).orElse(null);
    String defaultValue = extractByRegex(variableEntry, Pattern.compile("variableInit value=\"(.*?)\"")).orElse("");

    return new SchneiderVariable(name, typeName, topologicalAddress, defaultValue);
  }

  /**
   * Extracts some data using the passed regex.
   *
   * @param data
   *          data in which the seach should be performed
   * @param regex
   *          regex which is used to extract the information
   * @return the Optional object with data or empty
   */
  private Optional<String> extractByRegex(String data, Pattern regex) {
    Matcher m = regex.matcher(data);
    if (m.find()) {
      // An attribute written as "" gives Optional.of(""), not an empty Optional.
      return Optional.of(m.group(1));
    }
    return Optional.empty();
  }

  /**
   * Adds the variables to the variable map, keyed by the variable name.
   * If a variable with the same name is already stored, its empty type and empty address
   * are filled in from the new variable, if that one has them.
   *
   * @param varMap
   *          the variables map
   * @param variables
   *          the variables which should be added
   */
  private void addVariables(Map<String, SchneiderVariable> varMap, List<SchneiderVariable> variables) {
    for (SchneiderVariable variable : variables) {
      // Keyed by name, so all entries without a name attribute collapse under "". The first entry
      // keeps its name and default value.
      if (!varMap.containsKey(variable.getName())) {
        varMap.put(variable.getName(), variable);
      } else {
        SchneiderVariable storedVariable = varMap.get(variable.getName());
        // isEmpty treats null and "" alike. A stored non-empty address or type is never
        // overwritten.
        if (!StringUtils.isEmpty(variable.getAddress()) && StringUtils.isEmpty(storedVariable.getAddress())) {
          storedVariable.setAddress(variable.getAddress());
        }
        if (!StringUtils.isEmpty(variable.getType()) && StringUtils.isEmpty(storedVariable.getType())) {
          storedVariable.setType(variable.getType());
        }
      }
    }
  }

  /**
   * Writes the simple internal variables into a file, with predefined format, using a tabulation delimeter.
   *
   * @param file
   *          the file in which variables should be recorded
   * @param vars
   *          the internal variables
   */
  private void writeVariablesToFile(File file, List<SchneiderVariable> vars) {
    StringBuilder sb = new StringBuilder();
    for (SchneiderVariable var : vars) {
      sb.append(var.getName());
      sb.append('\t');
      // Null fields are written as empty, so every line keeps exactly three tab-separated columns.
      // For example, name X with no address and type INT gives "X\t\tINT".
      if (var.getAddress() != null) {
        sb.append(var.getAddress());
      }
      sb.append('\t');
      if (var.getType() != null) {
        sb.append(var.getType());
      }
      sb.append(System.lineSeparator());
    }
    WriteOutputFile.WriteFile(file.getAbsolutePath(), sb.toString());
  }

}

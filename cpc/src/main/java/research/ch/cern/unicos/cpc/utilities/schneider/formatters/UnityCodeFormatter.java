package research.ch.cern.unicos.cpc.utilities.schneider.formatters;

import java.util.Arrays;
import java.util.StringJoiner;

import javax.inject.Named;

import org.apache.commons.lang.WordUtils;

import research.ch.cern.unicos.cpc.formatters.ICodeFormatter;

/**
 * Responsible for formatting the Schneider code to the required format.
 * Actually at the moment only performs the initial formatting, e.g. the length wraps,
 * but should be also responsible for the final formatting on the XML, such as exceptional
 * comment tag line wrapping and other individual tags, which are not allowed to be too long:
 * <ul>
 * <li> {@code <interfaceVariables formatAddress="integer" visibility="public"></interfaceVariables>} </li>
 * <li> {@code <variableInit></variableInit>} </li>
 * </ul>
 */
@Named
public class UnityCodeFormatter implements ICodeFormatter {

  private final static int MAX_LINE_LENGTH = 300;
  private final static String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * Counts the lines added by the last format call.
   */
  private int wrappedLines = 0;

  /*
   * (non-Javadoc)
   * @see research.ch.cern.unicos.cpc.formatters.ICodeFormatter#format(java.lang.StringBuilder)
   */
  @Override
  public String format(StringBuilder inputData) {
    wrappedLines = 0;
    // LINE_SEPARATOR is the platform line separator. The suffix means the output always ends with a
    // separator, including after the last line.
    final StringJoiner outputData = new StringJoiner(LINE_SEPARATOR, "", LINE_SEPARATOR);
    // Splits on "\n" or "\r\n" only; a lone "\r" stays inside its line. String.split drops
    // trailing empty lines.
    Arrays.stream(inputData.toString().split("\n|\r\n"))
        .forEach(line -> outputData.add(wrapComment(line)));
    return outputData.toString();
  }

  /**
   * If line is too long, wrap it.
   *
   * @param line
   *          line
   * @return wrapped string
   */
  private String wrapComment(String line) {
    // Lines that start with a tag, after leading whitespace, are never wrapped, whatever their
    // length.
    if (line.trim().startsWith("<")) {
      return line;
    }
    // wrapLongWords is false, so a single word longer than 300 characters stays whole. wrap drops
    // the space at each break, and injectSpaceCharacters puts it back.
    String[] wrappedData = WordUtils.wrap(line, MAX_LINE_LENGTH, LINE_SEPARATOR, false).split(LINE_SEPARATOR);
    wrappedLines += wrappedData.length - 1;
    return injectSpaceCharacters(wrappedData);
  }

  /**
   * Puts back a whitespace at each wrap point: appended to lines shorter than the limit,
   * otherwise prepended to the following line.
   *
   * @param wrappedLines
   *          the wrapped lines
   * @return the string content
   */
  private String injectSpaceCharacters(String[] wrappedLines) {
    for (int i = 0; i < wrappedLines.length - 1; i++) {
      // A line already at the limit does not get the space. The space goes to the start of the
      // next line instead, so this line does not grow past 300.
      if (wrappedLines[i].length() < MAX_LINE_LENGTH) {
        wrappedLines[i] += " ";
      } else if (i + 1 < wrappedLines.length) {
        wrappedLines[i + 1] = " " + wrappedLines[i + 1];
      }
    }
    return String.join(LINE_SEPARATOR, wrappedLines);
  }

  /**
   * Returns the additional lines generated due to long comment wraps.
   *
   * @return the additional lines, caused by long comment wraps.
   * @see org.apache.commons.lang.WordUtils#wrap(String, int, String, boolean)
   */
  public int getAdditionalLinesGenerated() {
    return wrappedLines;
  }
}

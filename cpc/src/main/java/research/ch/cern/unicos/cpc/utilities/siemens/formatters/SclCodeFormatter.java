package research.ch.cern.unicos.cpc.utilities.siemens.formatters;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.formatters.ICodeFormatter;

/** SCL sources: trailing blanks dropped, CRLF line ends as the Siemens tools expect. */
@Named
public class SclCodeFormatter implements ICodeFormatter {

  @Override
  public String format(StringBuilder code) {
    // Blanks are stripped before line ends are unified, so "a \r\n" and "a \n" both become
    // "a\r\n".
    return code.toString().replaceAll("[ \\t]+(?=\\r?\\n|$)", "").replaceAll("\\r?\\n", "\r\n");
  }
}

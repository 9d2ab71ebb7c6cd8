/*
 * Checks the order in which sortSymbols returns rows of quoted symbol name and address.
 */
package research.ch.cern.unicos.cpc.utilities.symbols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SiemensSymbolSorterTest {

  @Test
  void ordersRowsIgnoringCaseWithUnderscoreBeforeAllButSpaceAndQuote() {
    // Ignoring case, the closing quote after "DB" sorts first, then "_" before "1", so both
    // underscore names precede "DB1".
    List<String> rows = List.of("\"FB_TSPP\",\"FB      1\"", "\"DB1\",\"DB      3\"", "\"DB_WinCCOA\",\"DB      2\"",
        "\"db_ana\",\"DB      4\"", "\"DB\",\"DB      5\"");
    assertEquals(List.of("\"DB\",\"DB      5\"", "\"db_ana\",\"DB      4\"", "\"DB_WinCCOA\",\"DB      2\"",
        "\"DB1\",\"DB      3\"", "\"FB_TSPP\",\"FB      1\""), new SiemensSymbolSorter().sortSymbols(rows));
  }
}

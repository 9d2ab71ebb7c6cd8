package research.ch.cern.unicos.cpc.utilities.symbols;

import java.util.List;
import java.util.stream.Collectors;

public class SiemensSymbolSorter {

  public List<String> sortSymbols(List<String> symbols) {
    // Stream sorting keeps symbols that compare equal in their input order.
    return symbols.stream().sorted(this::compareSymbols).collect(Collectors.toList());
  }

  public int compareSymbols(String first, String second) {
    // The comparison ignores case.
    first = first.toLowerCase();
    second = second.toLowerCase();
    for(int i = 0; i < Math.min(first.length(), second.length()); i++) {
      if(first.charAt(i) == second.charAt(i)) {
        continue;
      } else if (first.charAt(i) == '_') {
        //If it's just because an underscore it is smaller
        if(second.charAt(i) == ' ' || second.charAt(i) == '"') { //But "just" only if it's a space or a type symbol "
          return 1;
        } else {
          return -1;
        }
      } else if (second.charAt(i) == '_') {
        //If it's just because an underscore it is smaller
        if(first.charAt(i) == ' ' || first.charAt(i) == '"') { //But "just" only if it's a space or a type symbol "
          return -1;
        } else {
          return 1;
        }
      } else {
        // The strings first differ here, so this only turns that difference into -1 or 1.
        return first.compareTo(second) <= 0 ? -1 : 1;
      }
    }
    // common prefix: the shorter symbol comes first
    return Integer.compare(first.length(), second.length());
  }
}

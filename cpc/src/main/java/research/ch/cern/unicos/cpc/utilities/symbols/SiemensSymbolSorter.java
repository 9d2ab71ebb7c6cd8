package research.ch.cern.unicos.cpc.utilities.symbols;

import java.util.List;
import java.util.stream.Collectors;

public class SiemensSymbolSorter {

  public List<String> sortSymbols(List<String> symbols) {
    // Stream sorting keeps symbols that compare equal in their input order.
    return symbols.stream().sorted(this::compareSymbols).collect(Collectors.toList());
  }

  public int compareSymbols(String s1, String s2) {
    // The comparison ignores case.
    s1 = s1.toLowerCase();
    s2 = s2.toLowerCase();
    for(int i = 0; i < Math.min(s1.length(), s2.length()); i++) {
      if(s1.charAt(i) == s2.charAt(i)) {
        continue;
      } else if (s1.charAt(i) == '_') {
        //If it's just because an underscore it is smaller
        if(s2.charAt(i) == ' ' || s2.charAt(i) == '"') { //But "just" only if it's a space or a type symbol "
          return 1;
        } else {
          return -1;
        }
      } else if (s2.charAt(i) == '_') {
        //If it's just because an underscore it is smaller
        if(s1.charAt(i) == ' ' || s1.charAt(i) == '"') { //But "just" only if it's a space or a type symbol "
          return -1;
        } else {
          return 1;
        }
      } else {
        // The strings first differ here, so this only turns that difference into -1 or 1.
        return s1.compareTo(s2) <= 0 ? -1 : 1;
      }
    }
    // common prefix: the shorter symbol comes first
    return Integer.compare(s1.length(), s2.length());
  }
}

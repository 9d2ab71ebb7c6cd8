package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.HashMap;
import java.util.Map;

import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;

/**
 * Gives the next free number of each numbered S7 symbol nature: FC, FB, DB, UDT, T and C (timers and
 * counters each count from the same first number). M, SFC and SFB symbols need an explicit address.
 */
public class AddressCounter {

  private final Map<String, Integer> next = new HashMap<>();

  /** The first number of FC, FB, DB, UDT and of T and C. */
  public AddressCounter(int firstFC, int firstFB, int firstDB, int firstUDT, int firstTimerCounter) {
    next.put("FC", firstFC);
    next.put("FB", firstFB);
    next.put("DB", firstDB);
    next.put("UDT", firstUDT);
    // T and C keep separate counters that only start at the same number, so T1 and C1 can both be
    // handed out.
    next.put("T", firstTimerCounter);
    next.put("C", firstTimerCounter);
  }

  /** The next number of a nature (normalised: "DB", "FC", ...), which is then taken. */
  public Integer getAddress(String nature) throws InvalidSymbolNatureException {
    Integer address = next.get(nature);
    if (address == null) {
      // The lookup is exact and case-sensitive, so "db" throws just as "M" does.
      throw new InvalidSymbolNatureException("Resources of nature " + nature + " must have an address specified.");
    }
    // Only a successful call uses up a number. A failed one leaves every counter as it was.
    next.put(nature, address + 1);
    return address;
  }
}

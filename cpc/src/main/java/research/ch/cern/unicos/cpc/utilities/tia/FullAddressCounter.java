package research.ch.cern.unicos.cpc.utilities.tia;

import java.util.Map;

/**
 * A pin of a device type in one DB: gives the instances' full addresses ({@code %DB<n>.DBW<offset>},
 * the DB's symbol in quotes when it has no number) and advances the DB's byte offset by the size
 * of the pin's type.
 */
public class FullAddressCounter {

  private final String dbName;

  private final String valueType;

  private final TIAPLCMemoryMapper mapper;

  public FullAddressCounter(String dbName, String valueType, TIAPLCMemoryMapper mapper) {
    this.dbName = dbName;
    this.valueType = valueType;
    this.mapper = mapper;
  }

  public String getDbName() {
    return dbName;
  }

  /** The address at the DB's current offset in {@code counters} (DB name to byte offset). */
  public String getFullAddress(Map<String, Integer> counters) {
    String db;
    try {
      // getDBAddress throws for an unregistered DB, which switches the address to the quoted
      // symbol name.
      db = "%DB" + mapper.getDBAddress(dbName);
    } catch (Exception e) {
      db = "\"" + dbName + "\"";
    }
    int size = size();
    // Sizes of 4 or more use DBD, 2 uses DBW, anything else DBB; size 2 at offset 6 of DB140 gives
    // %DB140.DBW6.
    return db + ".DB" + (size >= 4 ? "D" : size == 2 ? "W" : "B") + counters.get(dbName);
  }

  /** Moves the DB's offset past this pin. */
  public void increment(Map<String, Integer> counters) {
    counters.put(dbName, counters.get(dbName) + size());
  }

  private int size() {
    // A missing or non-numeric configured size throws NumberFormatException.
    return Integer.parseInt(mapper.getTypeMemorySize(valueType).trim());
  }
}

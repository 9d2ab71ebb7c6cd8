/*
 * Holds one Schneider export variable whose name alone fixes its identity: ordering, equality and
 * hashing all use the name, while type and address can still be changed.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

/** A variable of a Schneider export: name, type, topological address and initial value; sorted by name. */
public class SchneiderVariable implements Comparable<SchneiderVariable> {

  /**
   * Must be non-null, as compareTo, equals and hashCode all dereference it.
   */
  private final String name;
  private String type;
  private String address;
  private final String defaultValue;

  public SchneiderVariable(String name, String type, String address, String defaultValue) {
    this.name = name;
    this.type = type;
    this.address = address;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public int compareTo(SchneiderVariable other) {
    // Agrees with equals, so a sorted or hashed set keeps one variable per name, whatever its type
    // or address.
    return name.compareTo(other.name);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof SchneiderVariable && name.equals(((SchneiderVariable) other).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}

package research.ch.cern.unicos.utilities.specs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;

/** A sheet of a spec: row 1 the column paths, then one row per instance. */
class SpecSheet implements IDeviceType {

  /** The column that names an instance; a sheet with it is a device type. */
  static final String NAME = "DeviceIdentification:Name";

  private final String name;
  private final List<String> header;
  private final Map<String, Integer> columns = new HashMap<>();
  private final List<IDeviceInstance> instances = new ArrayList<>();

  /** A sheet from its table, header row first. */
  SpecSheet(String name, List<List<String>> table) {
    this.name = name;
    header = table.isEmpty() ? new ArrayList<>() : table.get(0);
    for (int i = 0; i < header.size(); i++) {
      // With duplicate headings, a path maps to the first such column.
      columns.putIfAbsent(header.get(i), i);
    }
    // min copes with an empty table, which gives no instances.
    for (List<String> row : table.subList(Math.min(1, table.size()), table.size())) {
      instances.add(new Row(row.toArray(new String[0])));
    }
  }

  boolean isDeviceType() {
    return columns.containsKey(NAME);
  }

  /** The sheet as a table, header row first. */
  List<List<String>> toTable() {
    List<List<String>> table = new ArrayList<>();
    table.add(header);
    for (IDeviceInstance instance : instances) {
      table.add(List.of(((Row) instance).values));
    }
    return table;
  }

  @Override
  public String getDeviceTypeName() {
    return name;
  }

  @Override
  public List<IDeviceInstance> getAllDeviceTypeInstances() {
    return instances;
  }

  @Override
  public IDeviceInstance newDeviceInstance() {
    // A new instance has "" in every column and is saved after the existing ones.
    Row row = new Row(new String[0]);
    instances.add(row);
    return row;
  }

  @Override
  public void deleteInstance(IDeviceInstance instance) {
    // Row does not override equals, so only this very instance is removed.
    instances.remove(instance);
  }

  /** Whether the device type definition of the sheet has the spec attribute (false without definitions). */
  private boolean isDefined(String specPath) {
    try {
      return DeviceTypeFactory.getInstance().getDeviceType(name).getSpecificationAttributes().stream()
          .anyMatch(a -> specPath.equals(a.getSpecsPath()));
    } catch (Exception e) {
      // Any failure to find definitions counts as not defined.
      return false;
    }
  }

  /** One instance: the texts of the sheet's columns. */
  private class Row implements IDeviceInstance {

    private final String[] values;

    Row(String[] cells) {
      // Cells are padded with "" or cut to the header width.
      values = new String[header.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = i < cells.length ? cells[i] : "";
      }
    }

    @Override
    public String getAttributeData(String specPath) {
      Integer i = columns.get(specPath);
      // An unknown path gives null, unless the type definition declares it; then "".
      return i != null ? values[i] : isDefined(specPath) ? "" : null;
    }

    @Override
    public void setAttributeData(String specPath, String value) {
      Integer i = columns.get(specPath);
      if (i == null) {
        throw new IllegalArgumentException("'" + specPath + "' does not match with any attribute of " + name);
      }
      values[i] = value == null ? "" : value;
    }

    @Override
    public String getDeviceTypeName() {
      return name;
    }

    @Override
    public int getInstanceNumber() {
      // 1-based position in the sheet; it shifts when earlier instances are deleted.
      return instances.indexOf(this) + 1;
    }

    @Override
    public String toString() {
      return name + ":" + getAttributeData(NAME);
    }
  }
}

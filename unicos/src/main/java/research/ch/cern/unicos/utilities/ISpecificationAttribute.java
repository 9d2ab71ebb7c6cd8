package research.ch.cern.unicos.utilities;

import java.util.List;

/** One spec column of a device type, as its definition describes it. */
public interface ISpecificationAttribute {

  /** The column path, e.g. {@code FEDeviceParameters:Controller Parameters:PID Cycle (s)}. */
  String getSpecsPath();

  /** The primitive type, e.g. FLOAT32, or null. */
  String getPrimitiveType();

  /** The allowed texts (a number is an index into them), or null when not an enumeration. */
  List<String> getEnumValues();
}

package research.ch.cern.unicos.utilities;

/** One row of a device type sheet. */
public interface IDeviceInstance {

  /** The text of a column given by its path ("" when empty or only in the type's definition), null for an unknown path. */
  String getAttributeData(String specPath);

  /** Sets the text of a column; an unknown path throws {@link IllegalArgumentException}. */
  void setAttributeData(String specPath, String value);

  /** The name of the instance's sheet. */
  String getDeviceTypeName();

  /** The 1-based position of the instance within its type. */
  int getInstanceNumber();
}

package research.ch.cern.unicos.cpc.interfaces;

import research.ch.cern.unicos.utilities.IDeviceInstance;

/** What Siemens templates ask a generator about the instances' data blocks. */
public interface IS7SymbolTemplate {

  /** The DB path of an instance of the given type(s), ending with '.'. */
  String s7db_id(String name, String deviceTypes) throws Exception;

  /** As {@link #s7db_id(String, String)}; the simple DB when asked and the application is large. */
  String s7db_id(String name, String deviceTypes, boolean isDBSimpleRequested) throws Exception;

  /** The DB path of an instance of any type. */
  String s7db_id(String name) throws Exception;

  /**
   * As s7db_id(String), with the simple DB choice of the three-argument form.
   */
  String s7db_id(String name, boolean isDBSimpleRequested) throws Exception;

  /**
   * As the name form, for an instance that has already been looked up.
   */
  String s7db_id(IDeviceInstance instance, boolean isDBSimpleRequested) throws Exception;

  /** The DB path of an instance followed by its name. */
  String s7db_ref(String name, String deviceTypes) throws Exception;

  /** The number of a resource (DB, FB...), -1 when it has none. */
  int getAddress(String nameResource);

  /** A Siemens TargetDeviceInformation value of a device type definition. */
  String getTargetDeviceInformationParam(String parameterName, String typeName);
}

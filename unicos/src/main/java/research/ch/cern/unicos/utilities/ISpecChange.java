package research.ch.cern.unicos.utilities;

/** One entry of a spec's change history. */
public interface ISpecChange {

  /**
   * The four fields of an entry, each read and written as plain text.
   */
  String getVersion();

  void setVersion(String version);

  String getDate();

  void setDate(String date);

  String getUser();

  void setUser(String user);

  String getComments();

  void setComments(String comments);
}

package research.ch.cern.unicos.plugins.s7pg.utilities;

/** Told of a reload of the S7 programs of a Step 7 project (on the Swing thread). */
public interface IReloadS7ProgramListener {

  void reloadProgramStarted();

  void reloadProgramFinished();

  /**
   * Called only after a successful listing; the array may be empty.
   */
  void setProgramNames(String[] programNames);

  void setErrorMessage(String errorMsg);
}

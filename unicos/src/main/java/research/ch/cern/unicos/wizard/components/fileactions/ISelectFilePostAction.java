package research.ch.cern.unicos.wizard.components.fileactions;

/** Checks or converts the file chosen in a path field before the field takes it. */
public interface ISelectFilePostAction {

  /**
   * Gives the chosen path; set it before execute works on it.
   */
  void setSelectedFilePath(String selectedFilePath);

  /** Runs on the chosen file; the field takes the result path when it succeeds. */
  IFilePathModifierResult execute();
}

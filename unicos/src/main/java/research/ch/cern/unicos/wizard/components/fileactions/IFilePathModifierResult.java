package research.ch.cern.unicos.wizard.components.fileactions;

/** The outcome of a {@link ISelectFilePostAction}. */
public interface IFilePathModifierResult {

  /**
   * When false, the field does not take the result path.
   */
  boolean isSuccess();

  /** The path the field takes. */
  String getResultFilePath();
}

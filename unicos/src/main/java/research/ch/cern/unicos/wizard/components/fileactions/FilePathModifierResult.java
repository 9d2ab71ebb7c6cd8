/*
 * A mutable post-action result: until its setters are called, success is false and the path is
 * null, so an unfilled result counts as a failure.
 */
package research.ch.cern.unicos.wizard.components.fileactions;

/** A plain {@link IFilePathModifierResult}. */
public class FilePathModifierResult implements IFilePathModifierResult {

  private boolean success;
  private String resultFilePath;

  @Override
  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  @Override
  public String getResultFilePath() {
    return resultFilePath;
  }

  public void setResultFilePath(String resultFilePath) {
    this.resultFilePath = resultFilePath;
  }
}

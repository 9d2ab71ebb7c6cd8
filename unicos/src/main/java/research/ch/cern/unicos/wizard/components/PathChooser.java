package research.ch.cern.unicos.wizard.components;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import research.ch.cern.unicos.wizard.components.fileactions.IFilePathModifierResult;
import research.ch.cern.unicos.wizard.components.fileactions.ISelectFilePostAction;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/** A path text field with a button opening a file (or folder) chooser; a post-action may check or convert the chosen file. */
public class PathChooser extends TextField {

  private boolean directoriesOnly;
  private ISelectFilePostAction postAction;
  /** The button opening the chooser, made by the renderer. */
  protected JButton browseButton;

  /** Asks the user for a path and puts it, after the post-action if any, in the field. */
  public void browse() {
    String current = getComponentData().toString();
    // An empty field opens the chooser at the user's default folder; otherwise at the current
    // path.
    JFileChooser chooser = new JFileChooser(current.isEmpty() ? null : new File(current));
    chooser.setFileSelectionMode(directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(wizardFrame) == JFileChooser.APPROVE_OPTION) {
      // Absolute, so the field never holds a path relative to the working directory.
      choose(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  /** Puts a chosen path in the field, once the post-action if any accepted it. */
  public void choose(String path) {
    String chosen = path;
    if (postAction != null) {
      // The post-action may check or convert the file; its result path replaces the chosen one.
      postAction.setSelectedFilePath(path);
      IFilePathModifierResult result = postAction.execute();
      if (!result.isSuccess()) {
        // A rejected file leaves the field as it was.
        return;
      }
      chosen = result.getResultFilePath();
    }
    ((JTextComponent) swingComponent).setText(chosen);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The browse button follows the field, so no path can be picked while the field is disabled.
    super.setEnabled(enabled);
    if (browseButton != null) {
      browseButton.setEnabled(enabled);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (browseButton != null) {
      browseButton.setVisible(visible);
    }
  }

  public boolean isDirectoriesOnly() {
    return directoriesOnly;
  }

  public void setDirectoriesOnly(boolean directoriesOnly) {
    this.directoriesOnly = directoriesOnly;
  }

  public void setPostAction(ISelectFilePostAction postAction) {
    this.postAction = postAction;
  }

  public void setBrowseButton(JButton browseButton) {
    this.browseButton = browseButton;
  }

  @Override
  public void accept(IRendererVisitor visitor) throws ComponentRenderException {
    visitor.render(this);
  }
}

package research.ch.cern.unicos.wizard;

import javax.swing.JFrame;

/** The window of a wizard. */
public interface IWizardGUI {

  /** The wizard window, parent of its dialogs. */
  JFrame getFrame();
}

package research.ch.cern.unicos.wizard.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/** The text, tooltip, accelerator and mnemonic of a navigation button; the wizard controller does the work. */
public class KeyboardAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  /**
   * @param name the button text
   * @param description the tooltip
   * @param accelerator e.g. "Alt-W"
   * @param mnemonic a KeyEvent VK_ code
   */
  public KeyboardAction(String name, String description, String accelerator, int mnemonic) {
    super(name);
    putValue(SHORT_DESCRIPTION, description);
    putValue(MNEMONIC_KEY, mnemonic);
    if (accelerator != null) {
      // "Alt-W" is written as KeyStroke's "alt W"
      int i = accelerator.lastIndexOf('-');
      // With more modifiers, "Ctrl-Shift-S" becomes "ctrl shift S"; without a hyphen the text,
      // e.g. "F1", is passed unchanged.
      String key = i < 0 ? accelerator : accelerator.substring(0, i).toLowerCase().replace('-', ' ') + " " + accelerator.substring(i + 1).toUpperCase();
      // An unparsable text gives a null keystroke, so no accelerator.
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key));
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // the wizard controller listens to the button itself
  }
}

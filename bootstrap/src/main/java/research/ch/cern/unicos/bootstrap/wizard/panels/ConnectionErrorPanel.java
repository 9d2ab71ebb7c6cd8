/*
 * Shows one top-aligned label. Its HTML text, set by show, names the repository manager location
 * that cannot be reached and tells the user to check the network or the repositories file and then
 * retry.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/** Tells that the repository manager cannot be reached. */
@Component("connectionErrorPanel")
public class ConnectionErrorPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;

  private final JLabel text = new JLabel();

  public ConnectionErrorPanel() {
    setLayout(new BorderLayout());
    text.setVerticalAlignment(JLabel.TOP);
    add(text, BorderLayout.CENTER);
  }

  public void show(String location) {
    // HTML text lets the label wrap its paragraphs to the panel width; each call replaces the
    // whole text.
    text.setText("<html><p>The repository manager " + location + " cannot be reached or offers no component.</p><br>"
        + "<p>Check the network or the repositories file (-DrepositoriesFile), then press Retry. The installed"
        + " components can still be launched.</p></html>");
  }
}

package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;

import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/** A log of the work in progress and a busy bar; safe to call from any thread. */
@Component("progressPanel")
public class ProgressPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;

  private final JTextArea log = new JTextArea();
  private final JProgressBar bar = new JProgressBar();

  public ProgressPanel() {
    setLayout(new BorderLayout(5, 5));
    log.setEditable(false);
    add(new JScrollPane(log), BorderLayout.CENTER);
    add(bar, BorderLayout.SOUTH);
  }

  /** Clears the log and shows the bar busy. */
  public void start(String line) {
    // All Swing changes are queued with invokeLater and run on the event thread in call order, so
    // the clear always runs before the first line is appended, from any thread.
    SwingUtilities.invokeLater(() -> {
      log.setText("");
      bar.setIndeterminate(true);
    });
    addLine(line);
  }

  public void addLine(String line) {
    SwingUtilities.invokeLater(() -> {
      log.append(line + "\n");
      log.setCaretPosition(log.getDocument().getLength());
    });
  }

  /** Stops the bar. */
  public void finish(String line) {
    addLine(line);
    // Queued after the final line, so the bar stops only once that line is shown.
    SwingUtilities.invokeLater(() -> bar.setIndeterminate(false));
  }
}

/*
 * A lazily created single start-up window. The instance exists before its window: run builds the
 * Swing window, and until then setVisible does nothing and setProgress only updates the progress
 * bar. setText and setProgress can be called at any time. A progress of 100 or more disposes the
 * window.
 */
package research.ch.cern.unicos.gui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The start-up window: the tool icon, a text and a progress bar; it closes when the progress reaches 100. */
public class SplashScreen implements Runnable {

  private static final String ICON = "/research/ch/cern/unicos/gui/icons/uabIcon.jpg";

  /**
   * Created on the first getSplashScreen call, which is synchronized so concurrent first calls
   * share one instance.
   */
  private static SplashScreen instance;

  private final JLabel textLabel = new JLabel(" ", SwingConstants.CENTER);
  private final JProgressBar progressBar = new JProgressBar(0, 100);
  /**
   * Stays null until run executes, which is why setVisible and setProgress check it first.
   */
  private JWindow window;

  /** The one splash screen of the program. */
  public static synchronized SplashScreen getSplashScreen() {
    if (instance == null) {
      instance = new SplashScreen();
    }
    return instance;
  }

  public void setText(String text) {
    textLabel.setText(text);
  }

  /** Builds the window. */
  @Override
  public void run() {
    window = new JWindow();
    JPanel content = new JPanel(new BorderLayout(5, 5));
    content.setBorder(BorderFactory.createEtchedBorder());
    // getResource returns null when the icon is missing, and the window is then built without an
    // image instead of failing.
    URL icon = SplashScreen.class.getResource(ICON);
    if (icon != null) {
      content.add(new JLabel(new ImageIcon(icon)), BorderLayout.NORTH);
    }
    content.add(textLabel, BorderLayout.CENTER);
    progressBar.setStringPainted(true);
    content.add(progressBar, BorderLayout.SOUTH);
    window.setContentPane(content);
    window.pack();
    // Enforces a minimum width of 420 pixels: a packed width of 300 becomes 420, while 500 stays
    // 500.
    window.setSize(Math.max(window.getWidth(), 420), window.getHeight());
    // Passing null centres the window on the screen.
    window.setLocationRelativeTo(null);
  }

  public void setVisible(boolean visible) {
    if (window != null) {
      window.setVisible(visible);
    }
  }

  /** Shows the progress (0-100); at 100 the window closes. */
  public static void setProgress(int value) {
    SplashScreen splash = getSplashScreen();
    splash.progressBar.setValue(value);
    // The >= test means any value at or above 100 closes the window. Before run, no window exists
    // and only the bar changes.
    if (value >= 100 && splash.window != null) {
      splash.window.dispose();
    }
  }
}

/*
 * Shows one registered screen at a time in a card layout, above four hidden navigation buttons and
 * Back / Next / Cancel, and every button sends its action command to the controller. The
 * constructor registers the window as a model listener and hands itself to the controller, so
 * screens change the window only by setting model properties, which propertyChange replays through
 * show on the Swing event thread. setCurrentPanel hides the old screen before switching cards and
 * displays the new one. The frame and the upgrade dialog are built on first use, so a title or
 * icon set earlier is applied then.
 */
package research.ch.cern.unicos.wizard.generation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/**
 * The window of a generation wizard: the current screen, navigation buttons and Back / Next / Cancel. It shows the
 * model's state; the buttons go to the controller. The frame is made when first needed.
 */
public class GenerationGUI implements IWizardGUI, PropertyChangeListener {

  /**
   * The action commands GenerationController compares each button event against.
   */
  public static final String BACK = "BACK";
  public static final String NEXT = "NEXT";
  public static final String CANCEL = "CANCEL";
  /** Prefix of the navigation buttons' commands, followed by the button number. */
  public static final String NAVIGATION = "NAVIGATION";

  private static final Logger LOGGER = Logger.getLogger(GenerationGUI.class.getName());

  protected final IGenerationModel model;
  protected final IGenerationController controller;
  protected final JPanel contentPanel = new JPanel(new BorderLayout());
  protected final JButton backButton = new JButton("< Back");
  protected final JButton nextButton = new JButton("Next >");
  protected final JButton cancelButton = new JButton("Cancel");
  /** Navigation button N is element N-1. */
  protected final List<JButton> navigationButtons = new ArrayList<>();
  protected final JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final CardLayout cards = new CardLayout();
  private final JPanel cardPanel = new JPanel(cards);
  private final JLabel applicationLabel = new JLabel(" ");
  /**
   * Last value of projectName, applicationName and applicationVersion; the label joins all three,
   * so one not yet set prints as "null".
   */
  private final Map<String, String> application = new HashMap<>();
  /**
   * Width and height are applied only when getFrame first builds the frame.
   */
  private final int width;
  private final int height;
  /**
   * Title and icon are kept here so a frame created later still gets them.
   */
  private String title = "";
  private ImageIcon icon;
  private JFrame frame;
  private JDialog upgradeDialog;
  private final JLabel upgradeText = new JLabel(" ");
  private final JProgressBar upgradeProgress = new JProgressBar();

  public GenerationGUI(IGenerationModel theModel, IGenerationController theController, int width, int height) {
    this.model = theModel;
    this.controller = theController;
    this.width = width;
    this.height = height;
    // Makes the commands NAVIGATION1 to NAVIGATION4, the range navigationButtonPressed maps to
    // targets.
    for (int i = 1; i <= 4; i++) {
      addNavigationButton();
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (JButton b : new JButton[] { backButton, nextButton, cancelButton }) {
      // The command is picked by identity against the three fields.
      b.setActionCommand(b == backButton ? BACK : b == nextButton ? NEXT : CANCEL);
      b.addActionListener(controller);
      buttons.add(b);
    }
    JPanel south = new JPanel(new BorderLayout());
    south.add(navigationPanel, BorderLayout.WEST);
    south.add(buttons, BorderLayout.EAST);
    applicationLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    contentPanel.add(applicationLabel, BorderLayout.NORTH);
    contentPanel.add(cardPanel, BorderLayout.CENTER);
    contentPanel.add(south, BorderLayout.SOUTH);
    // Listener and controller are wired before the constructor returns, so any later model change
    // or button press already reaches this window.
    model.addPropertyChangeListener(this);
    controller.setWizard(this);
  }

  /** Adds the next navigation button, hidden until the model shows it. */
  protected JButton addNavigationButton() {
    JButton b = new JButton();
    // The number is the list size plus one: the first call gives NAVIGATION1, whose suffix the
    // controller parses back to 1.
    b.setActionCommand(NAVIGATION + (navigationButtons.size() + 1));
    b.addActionListener(controller);
    b.setVisible(false);
    navigationButtons.add(b);
    navigationPanel.add(b);
    return b;
  }

  public IGenerationModel getModel() {
    return model;
  }

  @Override
  public JFrame getFrame() {
    if (frame == null) {
      // The frame takes whatever title the model last set; later changes arrive through show.
      frame = new JFrame(title);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.setContentPane(contentPanel);
      frame.setSize(width, height);
      frame.setLocationRelativeTo(null);
      if (icon != null) {
        frame.setIconImage(icon.getImage());
      }
    }
    return frame;
  }

  /** Shows the wizard window. */
  public void showDialog() {
    getFrame().setVisible(true);
  }

  public void setWizardIcon(ImageIcon theIcon) {
    this.icon = theIcon;
    // Without a frame yet, getFrame applies the icon when it builds one.
    if (frame != null && icon != null) {
      frame.setIconImage(icon.getImage());
    }
  }

  /** An icon from the classpath, or null when missing. */
  public ImageIcon loadIcon(String path) {
    // Class.getResource resolves a path without a leading "/" against the package of the runtime
    // class, so a subclass finds icons beside itself.
    URL url = getClass().getResource(path);
    if (url == null) {
      LOGGER.warning("Missing icon " + path);
      return null;
    }
    return new ImageIcon(url);
  }

  /** Adds a screen to the wizard. */
  public void registerWizardPanel(Object identifier, IPanelDescriptor descriptor) {
    // The card is named by identifier.toString(), the same key setCurrentPanel passes to
    // cards.show.
    cardPanel.add(descriptor.getPanelComponent(), identifier.toString());
    model.registerPanelDescriptor(descriptor);
  }

  /**
   * Leaves the current screen and shows the registered screen of that identifier.
   *
   * @return false, with nothing changed, when no such screen is registered
   */
  public boolean setCurrentPanel(Object identifier) {
    // Looking up first means an unknown identifier leaves the current screen and buttons
    // untouched.
    IPanelDescriptor next = model.getPanelDescriptor(identifier);
    if (next == null) {
      LOGGER.warning("No wizard panel " + identifier);
      return false;
    }
    IPanelDescriptor old = model.getCurrentPanelDescriptor();
    // Null on the first call, made by the wizard's start.
    if (old != null) {
      old.aboutToHidePanel();
    }
    // Fires currentPanelDescriptor, which show ignores through its default branch.
    model.setCurrentPanelDescriptor(next);
    cards.show(cardPanel, identifier.toString());
    // Set before aboutToDisplayPanel so the screen's own hook has the last word.
    nextButton.setEnabled(next.getNextPanelIdentifier() != null); // a screen may enable it once it has somewhere to go
    next.aboutToDisplayPanel();
    // Read after the hook; a screen whose next identifier is GENERATE shows "Finish".
    nextButton.setText(GenerationPanelDescriptor.GENERATE.equals(next.getNextPanelIdentifier()) ? "Finish" : "Next >");
    return true;
  }

  public void setNextFinishButtonEnabled(boolean enabled) {
    nextButton.setEnabled(enabled);
  }

  public void setBackButtonEnabled(boolean enabled) {
    backButton.setEnabled(enabled);
  }

  public boolean isNextFinishButtonEnabled() {
    return nextButton.isEnabled();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Model changes may be fired from a worker thread; they are replayed on the event thread so
    // Swing components are touched only there.
    if (SwingUtilities.isEventDispatchThread()) {
      show(evt.getPropertyName(), evt.getNewValue());
    }
    else {
      SwingUtilities.invokeLater(() -> show(evt.getPropertyName(), evt.getNewValue()));
    }
  }

  /** Shows one changed model property. */
  protected void show(String property, Object value) {
    if (property.startsWith("navigationButton")) {
      // The single character after the prefix is the button number: "navigationButton3Visible"
      // gives '3' - '0' = 3, button index 2 and suffix "Visible"; a number outside 1 to 4 is
      // dropped.
      int n = property.charAt("navigationButton".length()) - '0';
      if (n < 1 || n > navigationButtons.size()) {
        return;
      }
      JButton b = navigationButtons.get(n - 1);
      String what = property.substring("navigationButton".length() + 1);
      if ("Visible".equals(what)) {
        // The model boxes booleans, so this cast and the one below hold for its setters.
        b.setVisible((Boolean) value);
      }
      else if ("Enabled".equals(what)) {
        b.setEnabled((Boolean) value);
      }
      else if ("Action".equals(what)) {
        // setAction takes the enabled state and action command from the Action, so the command is
        // reset to NAVIGATION plus n for the controller to route it, and the earlier enabled state
        // is restored.
        boolean enabled = b.isEnabled();
        b.setAction((Action) value);
        b.setActionCommand(NAVIGATION + n);
        b.setEnabled(enabled);
      }
      return;
    }
    switch (property) {
      case "windowTitle":
        // Stored so a frame made later still opens with this title.
        title = (String) value;
        if (frame != null) {
          frame.setTitle(title);
        }
        break;
      case "projectName":
      case "applicationName":
      case "applicationVersion":
        application.put(property, (String) value);
        // Gives text like "app v1.0 (proj)".
        applicationLabel.setText(application.get("applicationName") + " v" + application.get("applicationVersion") + " ("
            + application.get("projectName") + ")");
        break;
      case "upgradeDialogSteps":
        // The first step count turns the bar from indeterminate to determinate, with that count as
        // its maximum.
        upgradeProgress.setIndeterminate(false);
        upgradeProgress.setMaximum((Integer) value);
        break;
      case "upgradeDialogDescText":
        upgradeText.setText((String) value);
        break;
      case "upgradeDialogVisible":
        // Showing the dialog builds it, and the frame, if needed.
        getUpgradeDialog().setVisible((Boolean) value);
        break;
      default:
        break;
    }
  }

  private JDialog getUpgradeDialog() {
    if (upgradeDialog == null) {
      // Non-modal so the wizard window stays live; the close box does nothing, so only
      // upgradeDialogVisible false hides it.
      upgradeDialog = new JDialog(getFrame(), "Upgrade", false);
      upgradeDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      JPanel p = new JPanel(new BorderLayout(5, 5));
      p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      p.add(upgradeText, BorderLayout.NORTH);
      p.add(upgradeProgress, BorderLayout.CENTER);
      upgradeDialog.setContentPane(p);
      upgradeDialog.setSize(350, 110);
      upgradeDialog.setLocationRelativeTo(frame);
    }
    return upgradeDialog;
  }
}

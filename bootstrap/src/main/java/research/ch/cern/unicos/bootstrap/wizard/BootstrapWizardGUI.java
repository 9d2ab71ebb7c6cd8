/*
 * Builds the bootstrap window around a card layout: each registered screen descriptor becomes a
 * card named by its identifier. setCurrentPanel switches cards, calls the hooks of the leaving and
 * entering descriptors, updates the header and the Next text, and records the current descriptor
 * in the shared model. The three buttons forward their action commands to the controller, and the
 * constructor hands this window to the controller so the controller can switch screens.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.bootstrap.wizard.descriptors.BootstrapPanelDescriptor;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

/** The bootstrap window: a header, the current screen and Back / Next / Cancel, which go to the controller. */
@Component("bootstrapWizardGUI")
@Scope("prototype")
public class BootstrapWizardGUI implements IWizardGUI {

  /**
   * Action command strings that the controller compares against to tell the three buttons apart.
   */
  public static final String BACK = "BACK";
  public static final String NEXT = "NEXT";
  public static final String CANCEL = "CANCEL";

  private static final Logger LOGGER = Logger.getLogger(BootstrapWizardGUI.class.getName());

  private final BootstrapWizardModel model;
  private final BootstrapWizardController controller;
  private final Map<Object, WizardPanelDescriptor> descriptors = new HashMap<>();
  private final JPanel content = new JPanel(new BorderLayout());
  private JFrame frame;
  private String title = "";
  private final CardLayout cards = new CardLayout();
  private final JPanel cardPanel = new JPanel(cards);
  private final JLabel header = new JLabel(" ");
  private final JButton backButton = new JButton("< Back");
  private final JButton nextButton = new JButton("Next >");
  private final JButton cancelButton = new JButton("Cancel");
  /**
   * Remembered so that a screen switch does not re-enable Back while navigation is disabled.
   */
  private boolean buttonsEnabled = true;

  public BootstrapWizardGUI(BootstrapWizardModel model, BootstrapWizardController controller) {
    this.model = model;
    this.controller = controller;
    header.setFont(header.getFont().deriveFont(Font.BOLD, 16f));
    header.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (JButton b : new JButton[] { backButton, nextButton, cancelButton }) {
      // Each button gets its own command string; the controller is the single listener for all
      // three.
      b.setActionCommand(b == backButton ? BACK : b == nextButton ? NEXT : CANCEL);
      b.addActionListener(controller);
      buttons.add(b);
    }
    JPanel south = new JPanel(new BorderLayout());
    south.add(new JSeparator(), BorderLayout.NORTH);
    south.add(buttons, BorderLayout.CENTER);
    JPanel north = new JPanel(new BorderLayout());
    north.add(header, BorderLayout.CENTER);
    north.add(new JSeparator(), BorderLayout.SOUTH);
    content.add(north, BorderLayout.NORTH);
    content.add(cardPanel, BorderLayout.CENTER);
    content.add(south, BorderLayout.SOUTH);
    // Links the controller back to this window. A later window built with the same controller
    // replaces this one there.
    controller.setWizard(this);
  }

  /** The window, made when first needed; closing it ends the program. */
  @Override
  public JFrame getFrame() {
    // The frame takes the title stored by setTitle, so a title set before the first call still
    // applies.
    if (frame == null) {
      frame = new JFrame(title);
      frame.setContentPane(content);
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.setSize(760, 520);
      frame.setLocationRelativeTo(null);
    }
    return frame;
  }

  public BootstrapWizardModel getModel() {
    return model;
  }

  public BootstrapWizardController getWizardController() {
    return controller;
  }

  public void setTitle(String title) {
    this.title = title;
    if (frame != null) {
      frame.setTitle(title);
    }
  }

  /** Shows the window and returns. */
  public void showDialog() {
    getFrame().setVisible(true);
  }

  /** Adds (or replaces) a screen. */
  public void registerWizardPanel(Object identifier, WizardPanelDescriptor descriptor) {
    // Replacing a screen removes the old descriptor's component from the card panel before the new
    // one is added, so only one card per identifier remains.
    WizardPanelDescriptor old = descriptors.put(identifier, descriptor);
    if (old != null) {
      cardPanel.remove(old.getPanelComponent());
    }
    // The card name is identifier.toString(), so two identifiers with the same string form would
    // clash in the card layout.
    cardPanel.add(descriptor.getPanelComponent(), identifier.toString());
  }

  /** Leaves the current screen and shows the registered screen of that identifier. */
  public void setCurrentPanel(Object identifier) {
    WizardPanelDescriptor next = descriptors.get(identifier);
    // An unregistered identifier is logged and ignored, and the current screen stays as it is.
    if (next == null) {
      LOGGER.warning("No bootstrap panel " + identifier);
      return;
    }
    IPanelDescriptor old = model.getCurrentPanelDescriptor();
    if (old != null) {
      // The old screen is told before the model changes; the progress screen re-enables the
      // buttons at this point.
      old.aboutToHidePanel();
    }
    model.setCurrentPanelDescriptor(next);
    if (next instanceof BootstrapPanelDescriptor) {
      BootstrapPanelDescriptor d = (BootstrapPanelDescriptor) next;
      // A single space instead of empty text keeps the header label from collapsing to zero
      // height.
      header.setText(d.getHeaderDesc() == null ? " " : d.getHeaderDesc());
      header.setIcon(d.getPanelIcon());
      nextButton.setText(d.getNextButtonText());
    }
    next.aboutToDisplayPanel();
    // Computed after aboutToDisplayPanel, so a screen that disables the buttons there, as the
    // progress screen does, also keeps Back off. Otherwise Back depends on whether the screen has
    // a back identifier.
    backButton.setEnabled(buttonsEnabled && next.getBackPanelIdentifier() != null);
    cards.show(cardPanel, identifier.toString());
  }

  /** Enables or disables the navigation while work runs. */
  public void setButtonsEnabled(boolean enabled) {
    buttonsEnabled = enabled;
    nextButton.setEnabled(enabled);
    backButton.setEnabled(enabled);
    cancelButton.setEnabled(enabled);
  }
}

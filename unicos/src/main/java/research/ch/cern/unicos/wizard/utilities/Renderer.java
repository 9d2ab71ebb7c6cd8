/*
 * Builds a wizard panel from a descriptor by visiting each field in order. The panel in progress
 * is kept in a field that every visit method writes its row into. Each visit method makes the
 * label and widget, registers the widget with the field and hooks edits back to it.
 */
package research.ch.cern.unicos.wizard.utilities;

import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.PathChooser;
import research.ch.cern.unicos.wizard.components.RadioButtonGroup;
import research.ch.cern.unicos.wizard.components.Select;
import research.ch.cern.unicos.wizard.components.TextField;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** Turns a {@link PanelDescriptor} into a {@link WizardPanel}, one row per field. */
public class Renderer implements IRendererVisitor {

  /** The component whose panels are rendered. */
  protected final String artifactId;
  protected final String version;
  /** The panel being rendered. */
  protected WizardPanel panel;

  public Renderer(String artifactId, String version) {
    this.artifactId = artifactId;
    this.version = version;
  }

  /** Renders every field of the descriptor; the fields are not loaded from the config yet. */
  public WizardPanel render(PanelDescriptor descriptor) throws ComponentRenderException {
    // A new panel per call; the visit methods read this field, so it must be set before any
    // accept.
    panel = new WizardPanel();
    for (Component field : descriptor.getComponents()) {
      // A single null field fails the whole render, and the message names the panel by its header.
      if (field == null) {
        throw new ComponentRenderException("A field of the panel '" + descriptor.getHeaderDesc() + "' is null");
      }
      // The panel is given to the field before accept, so the field already belongs to it when its
      // visit method runs.
      field.setPanel(panel);
      field.setWizardFrame(panel);
      field.accept(this);
    }
    // Called once, after the last row has been added.
    panel.closeRows();
    return panel;
  }

  /** The label of a field, or null when it has no text. */
  protected JLabel createLabel(Component field) {
    if (field.getText() == null) {
      // A field without text gets no label, and addRow is then given a null label.
      return null;
    }
    JLabel label = new JLabel(field.getText());
    label.setToolTipText(field.getToolTip());
    field.setTextLabel(label);
    return label;
  }

  /** A text field writing each edit back through the field. */
  protected JTextField createTextField(Component field) {
    JTextField text = new JTextField(30);
    text.setToolTipText(field.getToolTip());
    // Insert, remove and attribute changes all notify the field; a setText in code also fires
    // these events, as a remove followed by an insert.
    text.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        field.componentDataChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        field.componentDataChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        field.componentDataChanged();
      }
    });
    field.setSwingComponent(text);
    return text;
  }

  @Override
  public void render(TextField field) {
    JLabel label = createLabel(field);
    panel.addRow(field, label, createTextField(field));
  }

  @Override
  public void render(PathChooser field) {
    JLabel label = createLabel(field);
    JTextField text = createTextField(field);
    JButton browse = new JButton("Browse...");
    // The button only calls the field's browse, which handles choosing the path.
    browse.addActionListener(e -> field.browse());
    field.setBrowseButton(browse);
    panel.addRow(field, label, text, browse);
  }

  @Override
  public void render(RadioButtonGroup field) throws ComponentRenderException {
    // A choice with no options is an error here, rather than an empty row.
    if (field.getOptions() == null || field.getOptions().isEmpty()) {
      throw new ComponentRenderException("The choice '" + field.getName() + "' has no options");
    }
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
    for (Map.Entry<String, String> option : field.getOptions().entrySet()) {
      // The option key is the button text and its value the action command, so the label shown and
      // the value kept can differ; buttons follow the map's iteration order.
      JRadioButton button = new JRadioButton(option.getKey());
      button.setActionCommand(option.getValue());
      button.addActionListener(e -> field.componentDataChanged());
      field.addButton(button);
      box.add(button);
    }
    // The box, not a button, is the registered component; the buttons reach the field through
    // addButton.
    field.setSwingComponent(box);
    panel.addRow(field, createLabel(field), box);
  }

  @Override
  public void render(Select field) {
    JComboBox<String> combo = new JComboBox<>(field.getOptions().keySet().toArray(new String[0]));
    // Clears the selection before the listener is added, so no option starts selected and this
    // reset sends the field no event.
    combo.setSelectedItem(null);
    combo.setToolTipText(field.getToolTip());
    // The field itself handles the combo's actions.
    combo.addActionListener(field);
    field.setSwingComponent(combo);
    panel.addRow(field, createLabel(field), combo);
  }
}

package research.ch.cern.unicos.wizard.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/** The body of a wizard screen: one row per field; fires "dataValid" (Boolean) on each validation. */
public class WizardPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Fields in row order; validation, loading and listeners all go through this list.
   */
  private final transient List<Component> fields = new ArrayList<>();
  private int rows;

  public WizardPanel() {
    super(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  /** Adds a field as a row: its label (may be null) then its widgets, the first one stretching. */
  public void addRow(Component field, JLabel label, JComponent... widgets) {
    fields.add(field);
    GridBagConstraints c = new GridBagConstraints();
    // Each call takes the next row, so rows show in the order added.
    c.gridy = rows++;
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      add(label, c);
    }
    for (int i = 0; i < widgets.length; i++) {
      c.gridx = i + 1;
      // Only the first widget takes spare width; later ones keep their preferred size.
      c.weightx = i == 0 ? 1 : 0;
      c.fill = i == 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
      add(widgets[i], c);
    }
  }

  /** Pushes the rows to the top; called once all rows are in. */
  public void closeRows() {
    GridBagConstraints c = new GridBagConstraints();
    // Glue in the row after the last one takes all spare height, so the rows stay at the top.
    c.gridy = rows;
    c.weighty = 1;
    add(Box.createVerticalGlue(), c);
  }

  /** Whether every field holds a valid value. */
  public boolean isDataValid() {
    return fields.stream().allMatch(Component::isDataValid);
  }

  /** Checks every field and fires "dataValid". */
  public void validateData() {
    boolean valid = true;
    for (Component f : fields) {
      // &= does not short-circuit, so every field is checked even after one fails.
      valid &= f.validateData();
    }
    // The old value is the opposite of the new one, so the event always fires, even when validity
    // has not changed.
    firePropertyChange("dataValid", !valid, valid);
  }

  /** Fills every field from the current application config, then validates. */
  public void loadData() {
    fields.forEach(Component::loadData);
    validateData();
  }

  /** Puts a value in the field of that name. */
  public void setComponentValue(String key, String value) throws WrongComponentValueException {
    // The first field of that name is used.
    Component field = fields.stream().filter(f -> key.equals(f.getName())).findFirst()
        .orElseThrow(() -> new WrongComponentValueException("No field '" + key + "' in the panel"));
    field.setComponentData(value);
    validateData();
  }

  /** The values of the named fields, by name. */
  public Map<String, String> getComponentValues() {
    Map<String, String> values = new LinkedHashMap<>();
    // Unnamed fields are skipped; null data becomes the empty string.
    fields.stream().filter(f -> f.getName() != null)
        .forEach(f -> values.put(f.getName(), f.getComponentData() == null ? "" : f.getComponentData().toString()));
    return values;
  }

  public void addActionListener(ActionListener listener) {
    fields.forEach(f -> f.addActionListener(listener));
  }

  public void addDocumentListener(DocumentListener listener) {
    fields.forEach(f -> f.addDocumentListener(listener));
  }

  public void addItemListener(ItemListener listener) {
    fields.forEach(f -> f.addItemListener(listener));
  }
}

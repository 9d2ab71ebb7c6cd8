/*
 * A combo-box field that translates between shown texts and stored values through the options map.
 * getComponentData maps the selected text to its value. setComponentData maps a stored value back
 * to the text to select. actionPerformed writes each new choice to the config through
 * componentDataChanged. Every method that touches the combo needs the renderer to have set
 * swingComponent first.
 */
package research.ch.cern.unicos.wizard.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;

import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/** A combo box of options (shown text to stored value). */
public class Select extends Component implements ActionListener {

  /** Shown text to stored value. */
  protected Map<String, String> options = new LinkedHashMap<>();

  @Override
  public Object getComponentData() {
    Object selected = ((JComboBox<?>) swingComponent).getSelectedItem();
    // An item missing from options is returned as it is. With {"Yes"→"true"}, selecting "Yes"
    // gives "true", while an item "maybe" gives "maybe".
    return selected == null ? "" : options.getOrDefault(selected.toString(), selected.toString());
  }

  /** Selects the option whose value (or text) is the given one. */
  @Override
  public void setComponentData(String value) throws WrongComponentValueException {
    JComboBox<?> combo = (JComboBox<?>) swingComponent;
    // An empty value clears the selection instead of being looked up.
    if (value.isEmpty()) {
      combo.setSelectedItem(null);
      return;
    }
    // Values are matched before texts. With {"Yes"→"true"}, both "true" and "Yes" select "Yes". If
    // several texts share a value, the first in map order wins.
    String item = options.entrySet().stream().filter(e -> value.equals(e.getValue())).map(Map.Entry::getKey).findFirst()
        .orElse(options.containsKey(value) ? value : null);
    if (item == null) {
      throw new WrongComponentValueException("No option '" + value + "' in " + name);
    }
    combo.setSelectedItem(item);
  }

  /** A new choice is written to the config. */
  @Override
  public void actionPerformed(ActionEvent e) {
    // A selection made during loadData finds the loading flag set, so componentDataChanged returns
    // without writing back.
    componentDataChanged();
  }

  @Override
  public void addActionListener(ActionListener listener) {
    ((JComboBox<?>) swingComponent).addActionListener(listener);
  }

  @Override
  public void addItemListener(ItemListener listener) {
    ((JComboBox<?>) swingComponent).addItemListener(listener);
  }

  public Map<String, String> getOptions() {
    return options;
  }

  public void setOptions(Map<String, String> options) {
    this.options = options;
  }

  @Override
  public void accept(IRendererVisitor visitor) throws ComponentRenderException {
    visitor.render(this);
  }
}

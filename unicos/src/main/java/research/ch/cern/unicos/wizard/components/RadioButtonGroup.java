package research.ch.cern.unicos.wizard.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/** A choice among radio buttons (e.g. the wizard mode); the value is the action command of the chosen one. */
public class RadioButtonGroup extends Component {

  /** Button text to action command. */
  protected Map<String, String> options = new LinkedHashMap<>();
  /**
   * Listeners and enabling reach only buttons in this list, so add every button before wiring
   * them.
   */
  protected final List<JRadioButton> buttons = new ArrayList<>();
  private final ButtonGroup group = new ButtonGroup();

  /** Adds a button made by the renderer. */
  public void addButton(JRadioButton button) {
    buttons.add(button);
    // The group keeps at most one button selected.
    group.add(button);
  }

  @Override
  public Object getComponentData() {
    // Empty string when nothing is selected, the same value setComponentData clears on.
    return buttons.stream().filter(JRadioButton::isSelected).map(JRadioButton::getActionCommand).findFirst().orElse("");
  }

  /** Selects the button of that action command and tells its listeners, as a click would. */
  @Override
  public void setComponentData(String value) throws WrongComponentValueException {
    if (value.isEmpty()) {
      group.clearSelection();
      return;
    }
    // Matched on action command, not on the shown text; an unknown value changes nothing.
    JRadioButton button = buttons.stream().filter(b -> value.equals(b.getActionCommand())).findFirst()
        .orElseThrow(() -> new WrongComponentValueException("No choice '" + value + "' in " + name));
    // setSelected fires no ActionEvent of its own; without the loop, listeners would miss choices
    // made here.
    button.setSelected(true);
    ActionEvent event = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, value);
    for (ActionListener l : button.getActionListeners()) {
      l.actionPerformed(event);
    }
  }

  @Override
  public void addActionListener(ActionListener listener) {
    // Reaches only buttons added so far; later buttons miss this listener.
    buttons.forEach(b -> b.addActionListener(listener));
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    buttons.forEach(b -> b.setEnabled(enabled));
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

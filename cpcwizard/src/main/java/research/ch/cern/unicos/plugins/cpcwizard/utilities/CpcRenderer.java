package research.ch.cern.unicos.plugins.cpcwizard.utilities;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

import research.ch.cern.unicos.plugins.cpcwizard.components.TemplatesSelect;
import research.ch.cern.unicos.plugins.cpcwizard.components.s7.S7ProgramsSelect;
import research.ch.cern.unicos.wizard.utilities.Renderer;

/** The renderer of the CPC wizard's screens. */
public class CpcRenderer extends Renderer implements ICpcRendererVisitor {

  /**
   * The artifact id and version are passed unchanged to the base renderer.
   */
  public CpcRenderer(String artifactId, String version) {
    super(artifactId, version);
  }

  /** A combo box of the programs and a "Reload" button, both handled by the field. */
  @Override
  public void render(S7ProgramsSelect field) {
    JComboBox<String> combo = new JComboBox<>();
    combo.setToolTipText(field.getToolTip());
    // The field listens to both the combo and the button, so it receives the events of both.
    combo.addActionListener(field);
    field.setSwingComponent(combo);
    JButton reload = new JButton("Reload");
    // The name lets the button be found by name among the row's components.
    reload.setName("Reload");
    reload.addActionListener(field);
    field.setReloadButton(reload);
    panel.addRow(field, createLabel(field), combo, reload);
  }

  /** A list of several choices, scrolled; each change of the choice is written back through the field. */
  @Override
  public void render(TemplatesSelect field) {
    JList<String> list = new JList<>();
    list.setVisibleRowCount(6);
    list.setToolTipText(field.getToolTip());
    list.addListSelectionListener(e -> {
      // Only the last event of a selection gesture is passed on, so dragging over several rows
      // writes back once.
      if (!e.getValueIsAdjusting()) {
        field.componentDataChanged();
      }
    });
    field.setSwingComponent(list);
    // The list is wrapped in a scroll pane so that six rows stay visible when there are more
    // choices.
    panel.addRow(field, createLabel(field), new JScrollPane(list));
  }
}

/*
 * Shows a component catalogue as a Swing table whose first column is a tick box, and maps the
 * ticked rows back to components. show() refills the `components` list and the table rows from the
 * same catalogue in the same order, so row i always stands for components.get(i).
 * getSelectedComponents relies on that alignment and reads column 0 of each row. The Status column
 * combines the installed flag with membership in the deprecated list.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The catalogue as a table; the ticked rows are the components to install. */
@Component("installationPanel")
public class InstallationPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Column 0 is the tick box, and the table model's overrides pick it out by index, so reordering
   * these columns changes which column is the check box.
   */
  private static final String[] COLUMNS = { "Install", "Component", "Version", "Status", "Description" };

  /**
   * Kept parallel to the table rows. Only show() fills it, so the table is empty until the first
   * call.
   */
  private final List<IComponent> components = new ArrayList<>();
  private final DefaultTableModel rows = new DefaultTableModel(COLUMNS, 0) {
    private static final long serialVersionUID = 1L;

    @Override
    public Class<?> getColumnClass(int column) {
      // Reporting Boolean for column 0 makes JTable draw and edit that column as a check box; the
      // other columns are shown as text.
      return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      // Only the tick box can be edited, so the catalogue data cannot be changed through the
      // table.
      return column == 0;
    }
  };

  public InstallationPanel() {
    setLayout(new BorderLayout(5, 5));
    add(new JLabel("Tick the components to install:"), BorderLayout.NORTH);
    JTable table = new JTable(rows);
    table.getColumnModel().getColumn(0).setMaxWidth(60);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void show(List<IComponent> catalogue, List<IComponent> deprecated) {
    // Both the list and the rows are cleared before refilling, so no row from an earlier call
    // shifts the index alignment.
    components.clear();
    components.addAll(catalogue);
    rows.setRowCount(0);
    for (IComponent c : catalogue) {
      // Example: an installed component that is in the deprecated list gives "installed
      // deprecated". A deprecated component that is not installed gives " deprecated", which
      // trim() turns into "deprecated". A component that is neither gives "". contains() compares
      // by the components' equals.
      String status = (c.isInstalled() ? "installed" : "") + (deprecated.contains(c) ? " deprecated" : "");
      // Every row starts unticked, including rows for components that are already installed.
      rows.addRow(new Object[] { Boolean.FALSE, c.getArtifactId(), c.getVersion(), status.trim(),
          c.getDescription() });
    }
  }

  /** The ticked components. */
  public List<IComponent> getSelectedComponents() {
    List<IComponent> selected = new ArrayList<>();
    // Loops over the list size rather than the row count; after show() the two are equal.
    for (int i = 0; i < components.size(); i++) {
      // Comparing from Boolean.TRUE makes a null or non-Boolean cell count as unticked.
      if (Boolean.TRUE.equals(rows.getValueAt(i, 0))) {
        selected.add(components.get(i));
      }
    }
    return selected;
  }
}

/*
 * Lists the installed components in a single-selection JList. Its renderer shows the artifact id,
 * the version, an optional description and an icon. show() replaces the list contents and selects
 * the first entry when nothing is selected, so getSelectedComponent has a value whenever the list
 * is not empty. No listener is attached to the install button here; getInstallButton hands the
 * button out.
 */
package research.ch.cern.unicos.bootstrap.wizard.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.springframework.stereotype.Component;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/** The installed components to launch, and a button to install or update components. */
@Component("launcherPanel")
public class LauncherPanel extends WizardPanel {

  private static final long serialVersionUID = 1L;

  private final DefaultListModel<IComponent> items = new DefaultListModel<>();
  private final JList<IComponent> list = new JList<>(items);
  private final JButton installButton = new JButton("Install / update components...");

  public LauncherPanel() {
    setLayout(new BorderLayout(5, 5));
    add(new JLabel("Choose the component to launch:"), BorderLayout.NORTH);
    // With single selection, getSelectedComponent refers to exactly one component.
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setCellRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;

      @Override
      public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
          boolean focus) {
        // The list model is typed to IComponent, so every value passed to the renderer can be
        // cast.
        IComponent c = (IComponent) value;
        // The superclass call sets the selection colours and the text. For example, artifact "w",
        // version "1.0" and description "Demo" gives "w 1.0 - Demo", and a null description gives
        // "w 1.0".
        super.getListCellRendererComponent(l, c.getArtifactId() + " " + c.getVersion()
            + (c.getDescription() == null ? "" : " - " + c.getDescription()), index, selected, focus);
        // The renderer instance is reused for every cell, so the icon is set on each call. A null
        // icon clears the one left by the previous cell when the image file does not exist.
        setIcon(new File(c.getImageLocation()).isFile() ? new ImageIcon(c.getImageLocation()) : null);
        return this;
      }
    });
    add(new JScrollPane(list), BorderLayout.CENTER);
    JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
    south.add(installButton);
    add(south, BorderLayout.SOUTH);
  }

  public void show(List<IComponent> components) {
    items.clear();
    components.forEach(items::addElement);
    // The first entry is chosen only when the list has components and no selection; an empty list
    // keeps no selection.
    if (!components.isEmpty() && list.getSelectedIndex() < 0) {
      list.setSelectedIndex(0);
    }
  }

  public IComponent getSelectedComponent() {
    // Returns null when nothing is selected, for example after show() with an empty list.
    return list.getSelectedValue();
  }

  public JButton getInstallButton() {
    return installButton;
  }
}

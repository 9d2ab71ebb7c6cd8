package research.ch.cern.unicos.plugins.cpcwizard.components.s7;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.plugins.cpcwizard.utilities.ICpcRendererVisitor;
import research.ch.cern.unicos.plugins.s7pg.utilities.GetS7ProgramsTask;
import research.ch.cern.unicos.plugins.s7pg.utilities.IReloadS7ProgramListener;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.components.Select;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * Extends a Select component to show a combobox of s7 programs
 */
public class S7ProgramsSelect extends Select implements IReloadS7ProgramListener {
  private URI appConfigUri;
  private JButton reloadButton;
  private Component projectNameComponent;
  private Component projectFolderComponent;
  private static final Logger LOGGER = Logger.getLogger(S7ProgramsSelect.class.getName());

  public S7ProgramsSelect() {
    options = new LinkedHashMap<>();
  }

  public void setReloadButton(JButton button) {
    this.reloadButton = button;
  }

  /**
   * Method used to extend the renderer behaviour of this component
   *
   * @param theVisitor
   *          The visitor that actually handles the rendering
   *
   * @throws ComponentRenderException
   *           If there is an internal error when rendering the component
   */
  @Override
  public void accept(IRendererVisitor theVisitor) throws ComponentRenderException {
    ((ICpcRendererVisitor) theVisitor).render(this);
  }

  /**
   * When the value of the combobox is changed then the value of the node will be changed
   * 
   * @param e
   *          The event that triggers the modification of the combobox value
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Only a button whose component name is exactly "Reload" triggers a reload; any other button
    // falls through to the combobox branch and is ignored there.
    if (source instanceof JButton && "Reload".equals(((JButton) source).getName())) {
      // A user-requested reload runs non-silent, so the task may report problems, unlike the
      // automatic reload in loadData.
      reloadPrograms(false);
    }
    else {
      if (source instanceof JComboBox) {
        // The cast uses the rendered swingComponent, not the event source, so the value always
        // comes from this component's own combobox.
        JComboBox comboBox = (JComboBox) swingComponent;
        // While a reload is running the combobox is disabled, and the item changes made by
        // clearing and refilling it must not be written back to the node.
        if (!comboBox.isEnabled()) {
          return;
        }

        if (comboBox.getSelectedItem() != null) {
          String selection = comboBox.getSelectedItem().toString();
          setNodeValue(selection);
        }
      }
    }
  }

  @Override
  public void loadData() {
    URI applicationUri = getApplicationConfigUri();
    if (getConfigMapper() != null) {
      // Programs are fetched again only when the application config URI changes, so repeated panel
      // loads for the same config do not start new reload threads.
      if (appConfigUri == null || !appConfigUri.equals(applicationUri)) {
        reloadPrograms(true);
        // The URI is recorded after the reload has been started, not after it finishes, because
        // the task runs on its own thread.
        appConfigUri = applicationUri;
      }
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (textLabel != null) {
      textLabel.setEnabled(enabled);
    }
    if (swingComponent != null) {
      ((JComboBox) swingComponent).setEnabled(enabled);
    }
    if (reloadButton != null) {
      reloadButton.setEnabled(enabled);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (reloadButton != null) {
      reloadButton.setVisible(visible);
    }
  }

  private URI getApplicationConfigUri() {
    URI configUri;
    try {
      configUri = getConfigMapper().getConfigResource().getURI();
    }
    catch (IOException e) {
      LOGGER.log(Level.FINE, e.getMessage(), e);
      configUri = null;
    }
    return configUri;
  }

  /**
   * Does nothing until both the project name and project folder components have been injected.
   */
  private void reloadPrograms(boolean silentMode) {
    if (projectNameComponent == null || projectFolderComponent == null) {
      return;
    }
    String projectName = projectNameComponent.getComponentData().toString();

    // An empty or blank name starts no lookup.
    if (StringUtils.isBlank(projectName)) {
      // Add the stored value in order to show an older value even if the combobox is empty
      Object dataModelValue = getConfigMapper().getNodeValue(xPath);
      // Shows only the stored node value as a single item; addComboBoxItems then writes it back as
      // the selection because the list has one entry.
      addComboBoxItems(dataModelValue.toString());
      return;
    }

    GetS7ProgramsTask task = new GetS7ProgramsTask();
    task.addListener(this);

    task.setSilentMode(silentMode);
    task.setProjectName(projectNameComponent.getComponentData().toString());
    task.setBaseProjectFolder(projectFolderComponent.getComponentData().toString());

    /* The project folder is left unset, only the base project folder is sent */
    task.setProjectFolder(null);
    // The program lookup runs off the Swing thread; progress and results come back through the
    // listener callbacks reloadProgramStarted, setProgramNames and reloadProgramFinished.
    Thread reloadThread = new Thread(task, "ReloadProgramsTask");
    reloadThread.start();
  }

  @Override
  public void reloadProgramFinished() {
    // Re-enables the combobox before restoring the selection, so the selection change is written
    // back through actionPerformed.
    setEnabled(true);

    Object dataModelValue = getConfigMapper().getNodeValue(xPath);
    // An empty stored value leaves the combobox on whatever item the refill selected; a blank (no program) shows none.
    if (!StringUtils.isEmpty(dataModelValue.toString())) {
      ((JComboBox) swingComponent).setSelectedItem(options.containsKey(dataModelValue) ? dataModelValue : null);
    }
  }

  @Override
  public void reloadProgramStarted() {
    setEnabled(false);
  }

  public void setProjectNameComponent(Component projectNameComponent) {
    this.projectNameComponent = projectNameComponent;
  }

  public void setProjectFolderComponent(Component projectFolderComponent) {
    this.projectFolderComponent = projectFolderComponent;
  }

  /**
   * Replaces the options and combobox items with the given programs. An empty list leaves the
   * stored value unchanged unless it is missing from the new list.
   */
  private void addComboBoxItems(String... programs) {
    options.clear();
    @SuppressWarnings("unchecked")
    JComboBox<String> combo = (JComboBox<String>) swingComponent;
    combo.removeAllItems();
    if (programs == null) {
      return;
    }

    for (String program : programs) {
      options.put(program, program);
      combo.addItem(program);
    }

    // A single program is selected automatically; for example, a project with one program stores
    // that program name.
    if (options.size() == 1) {
      setNodeValue(options.keySet().stream().findFirst().get());
    }
    else {
      // With the new list we have to check if the value was already selected from the combobox
      String selectedValue = (String) getConfigMapper().getNodeValue(xPath);
      Set<String> newComboboxValues = new HashSet<>(Arrays.asList(programs));
      // A stored value that is absent from the new list, including a null value, is replaced by a
      // single space, which clears the selection.
      if (!newComboboxValues.contains(selectedValue)) {
        setNodeValue(" ");
      }
    }
  }

  @Override
  public void setProgramNames(String[] programNames) {
    addComboBoxItems(programNames);
  }

  @Override
  public void setErrorMessage(String errorMsg) {
    if (isShowValidationResult()) {
      JOptionPane.showMessageDialog(wizardFrame, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}

/*
 * Keeps every wizard property in one map and fires a property change named after the setter on
 * each change, which is how GenerationGUI learns of it. Screens are held separately, by identifier
 * and in registration order. All getters read the same map, so a property never set reads as null,
 * except wizardMode and applicationPath, which start as "". The plug-in map is returned as it was
 * given.
 */
package research.ch.cern.unicos.wizard.generation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Action;

import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/** The plain {@link IGenerationModel}. */
public class GenerationModel implements IGenerationModel {

  /**
   * The model is the source of every event fired.
   */
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private final Map<String, Object> values = new HashMap<>();
  /**
   * Keeps registration order, which getPanelDescriptors returns; a second descriptor with an equal
   * identifier replaces the first but keeps its position.
   */
  private final Map<Object, IPanelDescriptor> panels = new LinkedHashMap<>();
  private final Map<String, String> pluginsSet;

  public GenerationModel(Map<String, String> pluginsSet) {
    this.pluginsSet = pluginsSet;
    // These two read "" rather than null before the user chooses.
    values.put("wizardMode", "");
    values.put("applicationPath", "");
  }

  /** Sets a property and tells the listeners. */
  protected void set(String property, Object value) {
    // PropertyChangeSupport sends nothing when old and new are equal and not null, so a second
    // setNavigationButton1Visible(true) fires no event.
    Object old = values.put(property, value);
    support.firePropertyChange(property, old, value);
  }

  protected Object get(String property) {
    return values.get(property);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  @Override
  public Map<String, String> getPluginsSet() {
    return pluginsSet;
  }

  @Override
  public void registerPanelDescriptor(IPanelDescriptor descriptor) {
    panels.put(descriptor.getPanelDescriptorIdentifier(), descriptor);
  }

  @Override
  public IPanelDescriptor getPanelDescriptor(Object identifier) {
    return panels.get(identifier);
  }

  @Override
  public List<IPanelDescriptor> getPanelDescriptors() {
    // A copy, so callers cannot change the registered screens.
    return new ArrayList<>(panels.values());
  }

  @Override
  public List<IPanelDescriptor> getGeneratorPanelDescriptors() {
    // Only descriptors whose plug-in id is not null count, and the base GenerationPanelDescriptor
    // returns null, so only subclasses that override getPluginId are generator screens;
    // registration order is kept.
    return panels.values().stream()
        .filter(d -> d instanceof GenerationPanelDescriptor && ((GenerationPanelDescriptor) d).getPluginId() != null)
        .collect(Collectors.toList());
  }

  @Override
  public IPanelDescriptor getCurrentPanelDescriptor() {
    // Null until the first setCurrentPanel.
    return (IPanelDescriptor) get("currentPanelDescriptor");
  }

  @Override
  public void setCurrentPanelDescriptor(IPanelDescriptor descriptor) {
    set("currentPanelDescriptor", descriptor);
  }

  @Override
  public String getSpecsPath() {
    return (String) get("specsPath");
  }

  @Override
  public void setSpecsPath(String specsPath) {
    set("specsPath", specsPath);
  }

  @Override
  public String getWizardMode() {
    return (String) get("wizardMode");
  }

  @Override
  public void setWizardMode(String mode) {
    set("wizardMode", mode);
  }

  @Override
  public String getApplicationPath() {
    return (String) get("applicationPath");
  }

  @Override
  public void setApplicationPath(String path) {
    set("applicationPath", path);
  }

  @Override
  public String getResourcesVersion() {
    return (String) get("resourcesVersion");
  }

  @Override
  public void setResourcesVersion(String version) {
    set("resourcesVersion", version);
  }

  @Override
  public String getUpgradeResourcesVersion() {
    return (String) get("upgradeResourcesVersion");
  }

  @Override
  public void setUpgradeResourcesVersion(String version) {
    set("upgradeResourcesVersion", version);
  }

  @Override
  public void setProjectName(String name) {
    set("projectName", name);
  }

  @Override
  public void setApplicationName(String name) {
    set("applicationName", name);
  }

  @Override
  public void setApplicationVersion(String version) {
    set("applicationVersion", version);
  }

  @Override
  public void setWindowTitle(String title) {
    set("windowTitle", title);
  }

  /**
   * The boolean is boxed to Boolean, the type show casts these values to.
   */
  @Override
  public void setNavigationButton1Visible(boolean visible) {
    set("navigationButton1Visible", visible);
  }

  @Override
  public void setNavigationButton2Visible(boolean visible) {
    set("navigationButton2Visible", visible);
  }

  @Override
  public void setNavigationButton3Visible(boolean visible) {
    set("navigationButton3Visible", visible);
  }

  @Override
  public void setNavigationButton4Visible(boolean visible) {
    set("navigationButton4Visible", visible);
  }

  @Override
  public void setNavigationButton1Enabled(boolean enabled) {
    set("navigationButton1Enabled", enabled);
  }

  @Override
  public void setNavigationButton2Enabled(boolean enabled) {
    set("navigationButton2Enabled", enabled);
  }

  @Override
  public void setNavigationButton3Enabled(boolean enabled) {
    set("navigationButton3Enabled", enabled);
  }

  @Override
  public void setNavigationButton4Enabled(boolean enabled) {
    set("navigationButton4Enabled", enabled);
  }

  @Override
  public void setNavigationButton1Action(Action action) {
    set("navigationButton1Action", action);
  }

  @Override
  public void setNavigationButton2Action(Action action) {
    set("navigationButton2Action", action);
  }

  @Override
  public void setNavigationButton3Action(Action action) {
    set("navigationButton3Action", action);
  }

  @Override
  public void setNavigationButton4Action(Action action) {
    set("navigationButton4Action", action);
  }

  /**
   * Boxed to Integer, which show casts to set the progress maximum.
   */
  @Override
  public void setUpgradeDialogSteps(int steps) {
    set("upgradeDialogSteps", steps);
  }

  @Override
  public void setUpgradeDialogDescText(String text) {
    set("upgradeDialogDescText", text);
  }

  /**
   * Fires upgradeDialogVisible, which makes the window build its upgrade dialog if none exists
   * yet.
   */
  @Override
  public void setUpgradeDialogVisible(boolean visible) {
    set("upgradeDialogVisible", visible);
  }
}

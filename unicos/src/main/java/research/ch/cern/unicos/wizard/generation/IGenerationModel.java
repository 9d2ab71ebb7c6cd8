package research.ch.cern.unicos.wizard.generation;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/** The state of a generation wizard; each change is fired as a property change named after its setter. */
public interface IGenerationModel extends IWizardModel {

  /**
   * Listeners receive the property key as the event name, e.g. "navigationButton1Visible".
   */
  void addPropertyChangeListener(PropertyChangeListener listener);

  /** The plug-ins the wizard can run: id to class name. */
  Map<String, String> getPluginsSet();

  /**
   * Replaces any screen already registered under the same identifier.
   */
  void registerPanelDescriptor(IPanelDescriptor descriptor);

  /** The registered screen of that identifier, or null. */
  IPanelDescriptor getPanelDescriptor(Object identifier);

  /** All registered screens, in registration order. */
  List<IPanelDescriptor> getPanelDescriptors();

  /** The registered screens that run a plug-in. */
  List<IPanelDescriptor> getGeneratorPanelDescriptors();

  void setCurrentPanelDescriptor(IPanelDescriptor descriptor);

  /** The absolute path of the specs file the generator screens were loaded with. */
  String getSpecsPath();

  void setSpecsPath(String specsPath);

  /** The wizard mode (e.g. OPEN_APPLICATION), "" until chosen. */
  String getWizardMode();

  void setWizardMode(String mode);

  /** The application folder, "" until chosen. */
  String getApplicationPath();

  void setApplicationPath(String path);

  /**
   * Null until set.
   */
  String getResourcesVersion();

  void setResourcesVersion(String version);

  /**
   * The version an upgrade goes to; UpgradeTask refuses null or "".
   */
  String getUpgradeResourcesVersion();

  void setUpgradeResourcesVersion(String version);

  void setProjectName(String name);

  void setApplicationName(String name);

  void setApplicationVersion(String version);

  void setWindowTitle(String title);

  void setNavigationButton1Visible(boolean visible);

  void setNavigationButton2Visible(boolean visible);

  void setNavigationButton3Visible(boolean visible);

  void setNavigationButton4Visible(boolean visible);

  void setNavigationButton1Enabled(boolean enabled);

  void setNavigationButton2Enabled(boolean enabled);

  void setNavigationButton3Enabled(boolean enabled);

  void setNavigationButton4Enabled(boolean enabled);

  /** Gives the button its text, tooltip and keys. */
  void setNavigationButton1Action(Action action);

  void setNavigationButton2Action(Action action);

  void setNavigationButton3Action(Action action);

  void setNavigationButton4Action(Action action);

  /**
   * The number of stages the upgrade dialog counts through.
   */
  void setUpgradeDialogSteps(int steps);

  void setUpgradeDialogDescText(String text);

  void setUpgradeDialogVisible(boolean visible);
}

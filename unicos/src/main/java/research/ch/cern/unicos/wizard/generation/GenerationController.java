package research.ch.cern.unicos.wizard.generation;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.wizard.WizardException;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.descriptors.GenerationPanelDescriptor;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelException;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;
import research.ch.cern.unicos.wizard.generation.upgrade.UpgradeTask;

/**
 * Drives a generation wizard: Back and Next follow the current screen's identifiers (a null target is ignored),
 * leaving the introduction screen opens, creates or upgrades (then opens) the application, and Next on a screen
 * whose next identifier is {@link GenerationPanelDescriptor#GENERATE} runs the screen's plug-in.
 */
public class GenerationController implements IGenerationController {

  /** Wizard mode: open the existing application of the chosen folder. */
  public static final String OPEN_APPLICATION = "OPEN_APPLICATION";
  /** Wizard mode: create a new application in the chosen folder. */
  public static final String CREATE_APPLICATION = "CREATE_APPLICATION";
  /** Wizard mode: upgrade the application of the chosen folder to the chosen resources version, then open it. */
  public static final String UPGRADE_APPLICATION = "UPGRADE_APPLICATION";
  /** The screen on leaving which the application is opened. */
  public static final String INTRODUCTION_PANEL = "INTRODUCTION_PANEL";

  private static final UABLogger LOGGER = UABLogger.getLogger();

  /** The window driven. */
  protected GenerationGUI wizard;
  /** Logged when an application is created. */
  protected String createApplicationMessage = "Creating a new application";

  public GenerationController() throws Exception {
    // nothing to prepare
  }

  @Override
  public void setWizard(GenerationGUI theWizard) {
    this.wizard = theWizard;
  }

  protected IGenerationModel getModel() {
    return wizard.getModel();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    try {
      if (GenerationGUI.NEXT.equals(command)) {
        nextButtonPressed();
      }
      else if (GenerationGUI.BACK.equals(command)) {
        backButtonPressed();
      }
      else if (GenerationGUI.CANCEL.equals(command)) {
        wizard.getFrame().dispose();
      }
      else if (command != null && command.startsWith(GenerationGUI.NAVIGATION)) {
        // E.g. "NAVIGATION3" gives button 3.
        navigationButtonPressed(Integer.parseInt(command.substring(GenerationGUI.NAVIGATION.length())));
      }
    }
    catch (WizardException ex) {
      // Wizard failures from any button end in an error dialog; the screen stays.
      showError(ex.getMessage());
    }
  }

  /** Goes to the next screen, opening the application when leaving the introduction, or runs the generation. */
  protected void nextButtonPressed() throws WizardException {
    IPanelDescriptor current = getModel().getCurrentPanelDescriptor();
    Object next = current.getNextPanelIdentifier();
    if (next == null) {
      return;
    }
    if (GenerationPanelDescriptor.GENERATE.equals(next)) {
      // Only a GenerationPanelDescriptor may use GENERATE as next identifier; the cast relies on
      // it.
      generate(((GenerationPanelDescriptor) current).getPluginId());
      return;
    }
    if (INTRODUCTION_PANEL.equals(current.getPanelDescriptorIdentifier())) {
      if (UPGRADE_APPLICATION.equals(getModel().getWizardMode())) {
        // The upgrade runs on its own thread and changes screen when done, so return now.
        upgradeApplication(next);
        return;
      }
      // Opened before the screen changes; if it fails the wizard stays on the introduction.
      openApplication();
    }
    wizard.setCurrentPanel(next);
  }

  protected void backButtonPressed() {
    Object back = getModel().getCurrentPanelDescriptor().getBackPanelIdentifier();
    if (back != null) {
      wizard.setCurrentPanel(back);
    }
  }

  /** Goes to the screen of navigation button n (1-4) of the current screen, if registered. */
  protected void navigationButtonPressed(int n) {
    IPanelDescriptor current = getModel().getCurrentPanelDescriptor();
    if (!(current instanceof GenerationPanelDescriptor)) {
      return;
    }
    GenerationPanelDescriptor d = (GenerationPanelDescriptor) current;
    // Numbers outside 1-4 give null, so nothing happens.
    Object target = n == 1 ? d.getNavigationButton1PanelIdentifier() : n == 2 ? d.getNavigationButton2PanelIdentifier()
        : n == 3 ? d.getNavigationButton3PanelIdentifier() : n == 4 ? d.getNavigationButton4PanelIdentifier() : null;
    if (target != null) {
      wizard.setCurrentPanel(target);
    }
  }

  /** The provider that creates and opens applications. */
  protected UnicosApplicationModelProvider getModelProvider() {
    return new UnicosApplicationModelProvider();
  }

  /** Creates (in create mode) and opens the application of the chosen folder, then loads every screen from it. */
  protected void openApplication() throws WizardException {
    IGenerationModel model = getModel();
    String mode = model.getWizardMode();
    String path = model.getApplicationPath();
    UnicosApplicationModelProvider provider = getModelProvider();
    XMLConfigMapper config;
    try {
      if (CREATE_APPLICATION.equals(mode)) {
        LOGGER.log(Level.INFO, createApplicationMessage + " in " + path);
        provider.create(path);
      }
      else if (!OPEN_APPLICATION.equals(mode) && !UPGRADE_APPLICATION.equals(mode)) {
        throw new WizardException("The wizard mode '" + mode + "' is not supported.");
      }
      // Create mode also opens what it just created, so every mode ends with the config loaded.
      config = provider.open(path);
    }
    catch (UnicosApplicationModelException e) {
      throw new WizardException(e.getMessage(), e);
    }
    String specs = config.getApplicationParameter("GeneralData:InstancesConfigurationFileName");
    // A relative specs path is taken from the application folder: folder /apps/a with specs.xlsx
    // gives /apps/a/specs.xlsx; absolute or null values stay.
    model.setSpecsPath(specs == null || new File(specs).isAbsolute() ? specs : new File(path, specs).getAbsolutePath());
    // Every registered screen, not only the next one, is filled from the opened application.
    for (IPanelDescriptor d : model.getPanelDescriptors()) {
      d.getPanelComponent().loadData();
    }
  }

  /** The task upgrading the chosen application. */
  protected UpgradeTask createUpgradeTask() throws WizardException {
    return new UpgradeTask();
  }

  /** Upgrades the chosen application on a worker thread, then opens it and shows screen next; a failure is shown. */
  protected void upgradeApplication(Object next) throws WizardException {
    UpgradeTask task = createUpgradeTask();
    // Next stays disabled during the upgrade so it cannot be started twice.
    wizard.setNextFinishButtonEnabled(false);
    new Thread(() -> {
      String error = null;
      try {
        // call runs on this worker thread, keeping the window responsive.
        LOGGER.log(Level.INFO, "Upgraded the application; specs: " + task.call().getOutputFilePath());
      }
      catch (Exception e) {
        error = "The upgrade failed: " + e.getMessage();
        LOGGER.log(Level.SEVERE, error, UserReportGenerator.type.PROGRAM);
      }
      String failure = error;
      // Swing work and the reopening go back to the event thread.
      SwingUtilities.invokeLater(() -> {
        // Re-enabled first, so Next works again whether or not the upgrade failed.
        wizard.setNextFinishButtonEnabled(true);
        try {
          if (failure != null) {
            throw new WizardException(failure);
          }
          openApplication();
          wizard.setCurrentPanel(next);
        }
        catch (WizardException e) {
          showError(e.getMessage());
        }
      });
    }, "Upgrade").start();
  }

  /** Saves the config and runs the plug-in of that id from the wizard's plug-in set on a worker thread. */
  protected void generate(String pluginId) throws WizardException {
    String className = getModel().getPluginsSet().get(pluginId);
    if (className == null) {
      // Checked before saving, so an unknown plug-in leaves the config file untouched.
      throw new WizardException("The plug-in '" + pluginId + "' is not installed.");
    }
    // Saved before the worker starts, so the file holds the current config when the plug-in runs.
    Component.getConfigMapper().saveXML();
    wizard.setNextFinishButtonEnabled(false);
    // Back and Next stay disabled until the finally block re-enables them on the event thread.
    wizard.setBackButtonEnabled(false);
    Thread worker = new Thread(() -> {
      try {
        // Calls the class's static getPluginManager, hence the null receiver.
        IPlugin plugin = (IPlugin) Class.forName(className).getMethod("getPluginManager").invoke(null);
        plugin.start();
        LOGGER.log(Level.INFO, "The plug-in " + pluginId + " finished.");
      }
      catch (Exception | LinkageError e) {
        String msg = "Exception running the plug-in " + pluginId + ": " + e;
        LOGGER.log(Level.SEVERE, msg, UserReportGenerator.type.PROGRAM);
        SwingUtilities.invokeLater(() -> showError(msg));
      }
      finally {
        SwingUtilities.invokeLater(() -> {
          wizard.setNextFinishButtonEnabled(true);
          wizard.setBackButtonEnabled(true);
        });
      }
    }, "Generation-" + pluginId);
    worker.start();
  }

  /** Tells the user of a failure. */
  protected void showError(String message) {
    // getFrame makes the frame if needed, so the dialog always has an owner.
    JOptionPane.showMessageDialog(wizard.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
  }
}

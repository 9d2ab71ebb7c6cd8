/*
 * Post-processes a file the user has picked. An XLSX path passes through unchanged. An XML path is
 * upgraded to XLSX once the user confirms, and any other extension is refused with an error
 * dialog. execute() drives the flow: it checks the extension and calls confirm(), then reads the
 * wizard model and builds an UpgradeUserResourcesConfig from the constructor's paths, the selected
 * file and the resources found by getResources(). It runs an UpgradeUserResourcesTask on a
 * one-thread pool while the model shows a one-step upgrade dialog. setSelectedFilePath must be
 * called before execute(), which builds a File from that path, and every failure ends in a result
 * with success false and a null path.
 */
package research.ch.cern.unicos.plugins.cpcwizard.components.s7.fileactions;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.StaticUserResourcesUpgradeEndCallback;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.UpgradeUserResourcesConfig;
import research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources.UpgradeUserResourcesTask;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.resources.exceptions.ResourcesMissingException;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.FileUtils;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.components.fileactions.FilePathModifierResult;
import research.ch.cern.unicos.wizard.components.fileactions.IFilePathModifierResult;
import research.ch.cern.unicos.wizard.components.fileactions.ISelectFilePostAction;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the selected path and the
 * model held in the fields are not shared between lookups.
 */
@Service
@Scope("prototype")
public class SelectUserResourcesFilePostAction implements ISelectFilePostAction {
  /**
   * The four constructor values are never changed afterwards; getUpgradeConfig() copies them into
   * the upgrade configuration.
   */
  private String configPath;
  private String userResourcesDirectory;
  private String filePrefix;
  private String upgradeConfigPath;
  /**
   * Null until execute() assigns it from the wizard manager; getResources() and getUpgradeConfig()
   * read it, so they may only run after that assignment.
   */
  private IGenerationModel model;
  /**
   * Read by execute() to find the extension, and recorded as the original file path in the upgrade
   * configuration.
   */
  private String selectedFilePath;

  private static final UABLogger UABLOGGER;

  static {
    UABLOGGER = UABLogger.getLogger();
  }

  /**
   * Constructor of the class.
   *
   * @param configPath
   *          The configuration path.
   * @param userResourcesDirectory
   *          The resources directory.
   * @param filePrefix
   *          The file prefix.
   * @param upgradeConfigPath
   *          The upgrade configuration path.
   */
  public SelectUserResourcesFilePostAction(String configPath, String userResourcesDirectory, String filePrefix,
                                           String upgradeConfigPath) {
    super();
    this.configPath = configPath;
    this.filePrefix = filePrefix;
    this.userResourcesDirectory = userResourcesDirectory;
    this.upgradeConfigPath = upgradeConfigPath;
  }

  /**
   * Sets the path of the user selected file.
   *
   * @param selectedFilePath
   *          The path.
   */
  public void setSelectedFilePath(String selectedFilePath) {
    this.selectedFilePath = selectedFilePath;
  }

  /**
   * Looks up the installed resources by the wizard's id, the wizard's version and the resources
   * version configured for the application. A null lookup becomes a ResourcesMissingException
   * naming that version, so callers never receive null.
   */
  private UabResource getResources() throws ResourcesPackageConfigException, CouldNotGetResourcesManagerException, ResourcesMissingException {
    String wizardId = AWizard.getWizardManager().getId();
    String wizardVersion = AWizard.getWizardManager().getVersionId();
    /*
     * The resources version number is taken from the resources package configuration of the application.
     */
    String resourcesVersion = ResourcesPackageConfig.getInstance(model.getApplicationPath()).getResourcesVersion();
    UabResource resources = ResourcesManager.getInstance().getComponentResource(wizardId, wizardVersion, resourcesVersion);

    if (resources == null) {
      throw new ResourcesMissingException("The resources version " + resourcesVersion + " are not installed.");
    }
    return resources;
  }

  private int showConfirmationMessage() {
    JFrame frame = AWizard.getWizardManager().getWizardGUI().getFrame();
    String msg = "The selected file extension is not supported.\n" + "The file must be converted to XLSX.";
    return JOptionPane.showConfirmDialog(frame, msg, "Invalid file extension", JOptionPane.OK_CANCEL_OPTION);
  }

  private void showErrorMessage() {
    JFrame frame = AWizard.getWizardManager().getWizardGUI().getFrame();
    String msg = "The selected file extension is not supported.\n" + "Please select a file with XLSX or XML extension.";
    JOptionPane.showMessageDialog(frame, msg, "Invalid file extension", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Anything but "xml", compared ignoring case, is refused with an error dialog and a SEVERE log;
   * for example "XML" goes on to the dialog, "csv" stops here. For XML, only the OK button returns
   * true; Cancel or closing the dialog returns false.
   */
  private boolean confirm(String extension) {
    if (!"xml".equalsIgnoreCase(extension)) {
      showErrorMessage();
      UABLOGGER.log(Level.SEVERE, "The file extension '" + extension + "' cannot be used.");
      return false;
    }

    int result = showConfirmationMessage();
    if (result != JOptionPane.OK_OPTION) {
      return false;
    }
    return true;
  }

  /**
   * getResources() runs inside, so its exceptions propagate to execute(); the end callback is
   * built with the current model, which must already be set.
   */
  private UpgradeUserResourcesConfig getUpgradeConfig() throws ResourcesPackageConfigException, CouldNotGetResourcesManagerException,
                                                        ResourcesMissingException {
    UpgradeUserResourcesConfig res = new UpgradeUserResourcesConfig();
    res.setConfigPath(configPath);
    res.setFilePrefix(filePrefix);
    res.setOriginalFilePath(selectedFilePath);
    res.setResources(getResources());
    res.setUpgradeConfigPath(upgradeConfigPath);
    res.setUserResourcesDirectory(userResourcesDirectory);
    res.setUserResourcesUpgradeEndCallback(new StaticUserResourcesUpgradeEndCallback(true, model));

    return res;
  }

  private IFilePathModifierResult getResult(boolean success, String resultFilePath) {
    FilePathModifierResult res = new FilePathModifierResult();
    res.setSuccess(success);
    res.setResultFilePath(resultFilePath);
    return res;
  }

  /**
   * Called after the task is submitted, so the upgrade may already be running when the dialog
   * appears.
   */
  private void initializeDialog() {
    model.setUpgradeDialogSteps(1);
    model.setUpgradeDialogDescText("Upgrading user resources file...");
    model.setUpgradeDialogVisible(true);
  }

  @Override
  public IFilePathModifierResult execute() {
    File selectedFile = new File(selectedFilePath);
    String extension = FileUtils.getFileExtension(selectedFile);

    // XLSX needs no work: success with the same path, and no dialog, task or model lookup.
    if ("xlsx".equalsIgnoreCase(extension)) {
      /* No modification/conversion to be done */
      return getResult(true, selectedFilePath);
    }
    if (!confirm(extension)) {
      return getResult(false, null);
    }

    IFilePathModifierResult res;
    try {
      // Assigned before getUpgradeConfig() runs, because the resources lookup and the end callback
      // both use it.
      model = (IGenerationModel) AWizard.getWizardManager().getWizardModel();
      UpgradeUserResourcesTask upgradeTask = new UpgradeUserResourcesTask(getUpgradeConfig());
      // shutdown() right after submit still lets the submitted task run; it only stops new work,
      // so the single thread ends once the upgrade finishes.
      ExecutorService pool = Executors.newFixedThreadPool(1);
      Future<IFilePathModifierResult> result = pool.submit(upgradeTask);
      pool.shutdown();
      initializeDialog();
      // Blocks the calling thread until the task returns; the task's own result becomes the result
      // of execute().
      res = result.get();
    }
    catch (ResourcesMissingException | CouldNotGetResourcesManagerException e) {
      // Without a registry (no -DregistryLocation) the installed resources cannot be looked up either.
      JFrame frame = AWizard.getWizardManager().getWizardGUI().getFrame();
      // The exception's message is shown to the user. The dialog is hidden even if the failure
      // happened before initializeDialog() showed it.
      JOptionPane.showMessageDialog(frame, e.getMessage(), "Resources not installed", JOptionPane.ERROR_MESSAGE);
      model.setUpgradeDialogVisible(false);
      res = getResult(false, null);
    }
    catch (ResourcesPackageConfigException | InterruptedException | ExecutionException e) {
      /*
       * InterruptedException: the thread has been interrupted. ExecutionException: thrown when the callable throws an exception.
       */
      model.setUpgradeDialogVisible(false);
      // Here the user sees no message; only the upgrade dialog is hidden and a failure result is
      // returned.
      res = getResult(false, null);
    }

    return res;
  }

}

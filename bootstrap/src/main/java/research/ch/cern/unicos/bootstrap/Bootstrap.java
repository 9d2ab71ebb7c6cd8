/*
 * Launches the bootstrap wizard from the command line and chooses its starting screen. main reads
 * the home directory and the snapshot flag, and the constructor derives every static path from
 * that home and shows the splash screen. run then builds two Spring contexts, wires the shared
 * repository object into the installer and component manager, and registers each wizard panel with
 * its handler. After that it picks the first panel from the available updates and installed
 * components. The static getters expose the derived paths to the rest of the program for the life
 * of the process.
 */
package research.ch.cern.unicos.bootstrap;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.handlers.IPanelHandler;
import research.ch.cern.unicos.bootstrap.installer.Installer;
import research.ch.cern.unicos.bootstrap.repository.RepositoryLoaderException;
import research.ch.cern.unicos.bootstrap.stats.UsageStats;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardController;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardGUI;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ComponentLauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.InstallationPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.IntroductionPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.LauncherPanelDescriptor;
import research.ch.cern.unicos.bootstrap.wizard.descriptors.ProgressPanelDescriptor;
import research.ch.cern.unicos.gui.SplashScreen;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.userreport.LoggerConfig;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager.CouldNotGetRegistryManagerException;
import research.ch.cern.unicos.wizard.AWizard;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.IWizardModel;
import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.WizardPanelDescriptor;

public class Bootstrap extends AWizard {

   private static final Logger              LOGGER                       = Logger.getLogger(Bootstrap.class
                                                                               .getName());

   /**
    * Returned by getId as this wizard's identifier.
    */
   public static final String               BOOTSTRAP_PLUGIN_ID          = "uab-bootstrap";

   public static final String               REGISTRY_CONTEXT_PATH        = "research.ch.cern.unicos.bootstrap.registry";

   public static final String               SEARCH_RESULTS_CONTEXT_PATH  = "research.ch.cern.unicos.bootstrap.nexus.search";

   public static final String               RESOURCES_CONTEXT_PATH       = "research.ch.cern.unicos.bootstrap.resources";

   public static final String               SEARCH_RESULTS_NAMESPACE_URI = "http://www.search.nexus.bootstrap.unicos.cern.ch.research";

   public static final String               REGISTRY_NAMESPACE_URI       = "http://www.registry.bootstrap.unicos.cern.ch.research";

   public static final String               RESOURCES_NAMESPACE_URI      = "http://www.resources.bootstrap.unicos.cern.ch.research";

   private static final String              APP_CONTEXT                  = "spring/bootstrap-context.xml";

   /**
    * These static paths are all assigned in the constructor from the home directory, so their
    * getters return null until a Bootstrap has been constructed.
    */
   private static String                    uabHome;

   private static String                    localRepository;

   private static String                    registryFileLocation;

   /**
    * Set only by main when the -snapshot or -s flag is given, and read through showSnapshots.
    */
   private static boolean                   snapshots;

   private static String                    componentPanelsLocation;

   private static String                    componentImageLocation;

   private BootstrapWizardGUI               wizardGui;

   private IRegistryManager                 registryManager;

   private BootstrapWizardModel             model;

   private BootstrapWizardController        controller;

   /**
    * Child Spring context that every bean in this class comes from; it is created in
    * initializeWizard and closed once the wizard dialog returns.
    */
   private AbstractXmlApplicationContext    context;

   /**
    * Derives each location from the home directory, for example a home of /opt/uab gives
    * /opt/uab/repository, /opt/uab/UABRegistry.xml, /opt/uab/panels and /opt/uab/icons.
    */
   public Bootstrap(String home) {
      try {
         setUabHome(home);
         setLocalRepository(home + File.separator + "repository");
         setRegistryFileLocation(home + File.separator + "UABRegistry.xml");
         setComponentPanelsLocation(home + File.separator + "panels");
         setComponentImageLocation(home + File.separator + "icons");
         // Publishes the registry path as the "registryLocation" system property, so any code that
         // reads that property sees the same file as getRegistryFileLocation.
         System.setProperty("registryLocation", registryFileLocation);
         // The look and feel is set before the splash screen creates any Swing component. If it
         // fails, the catch below skips the splash screen and the logging setup, but the paths
         // above are already set.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

         SplashScreen.getSplashScreen().setText(
                  "CERN @ UNICOS Application Builder: Bootstrap v. " + getVersionId());
         SplashScreen.getSplashScreen().run();
         SplashScreen.getSplashScreen().setVisible(true);
         SplashScreen.setProgress(0);

         // Disable logging
         LogManager.getLogManager().reset();
         Logger globalLogger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
         globalLogger.setLevel(Level.OFF);

         // This must stay after the reset, since a later reset would remove any handlers that this
         // call installs.
         LoggerConfig.setup();
      }
      catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
               | IllegalAccessException e) {
         String msg = "Exception initializing the Bootstrap: " + e.getMessage();
         LOGGER.log(Level.SEVERE, msg, e);
         JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(), msg,
                  "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * The context is closed only after showDialog returns and only on the normal path. If
    * initialization throws, the error is logged and shown, and the context stays open.
    */
   private void run() throws CouldNotGetRegistryManagerException, RepositoryLoaderException {
      try {
         initializeWizard();

         UsageStats usageStats = (UsageStats) context.getBean("usageStats");
         usageStats.logBoostrapUsage(getVersionId());

         wizardGui.showDialog();

         context.close();
      }
      catch (CouldNotGetRegistryManagerException | RepositoryLoaderException e) {
         String msg = "Exception initializing the Bootstrap: " + e.getMessage();
         LOGGER.log(Level.SEVERE, msg, e);
         JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(), msg,
                  "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   @Override
   public IWizardGUI getWizardGUI() {
      return wizardGui;
   }

   @Override
   public IWizardModel getWizardModel() {
      return model;
   }

   @Override
   public String getId() {
      return BOOTSTRAP_PLUGIN_ID;
   }

   /**
    * Launching happens through main and run, so this override is left empty.
    */
   @Override
   public void start() {
      // do nothing
   }

   public static String getUabHome() {
      return uabHome;
   }

   private static void setUabHome(String home) {
      uabHome = home;
   }

   public static String getLocalRepository() {
      return localRepository;
   }

   private static void setLocalRepository(String repository) {
      localRepository = repository;
   }

   public static String getRegistryFileLocation() {
      return registryFileLocation;
   }

   private static void setRegistryFileLocation(String location) {
      registryFileLocation = location;
   }

   public static boolean showSnapshots() {
      return snapshots;
   }

   public static String getComponentPanelsLocation() {
      return componentPanelsLocation;
   }

   private static void setComponentPanelsLocation(String location) {
      componentPanelsLocation = location;
   }

   public static String getComponentImageLocation() {
      return componentImageLocation;
   }

   private static void setComponentImageLocation(String location) {
      componentImageLocation = location;
   }

   private void initializeWizard() throws CouldNotGetRegistryManagerException, RepositoryLoaderException {
      // The bootstrap context is a child of the general application context, so its beans can
      // refer to beans defined in the parent.
      ApplicationContext parentContext = new ClassPathXmlApplicationContext(
               "spring/application-context.xml");
      context = new ClassPathXmlApplicationContext(new String[] { APP_CONTEXT }, parentContext);
      // The local repository path is passed as an explicit argument when the bean is created. The
      // same repository object is then handed to both the installer and the component manager, so
      // they work on one repository.
      IRepoSys repoSys = (IRepoSys) context.getBean("repoSys", localRepository);
      Installer installer = (Installer) context.getBean("installer");
      installer.setRepoSys(repoSys);
      ComponentManager componentManager = (ComponentManager) context.getBean("componentManager");
      componentManager.setRepoSys(repoSys);

      model = (BootstrapWizardModel) context.getBean("bootstrapWizardModel");
      controller = (BootstrapWizardController) context.getBean("bootstrapWizardController");
      // The GUI bean is built with the model and controller as arguments, so those two must be
      // obtained first.
      wizardGui = (BootstrapWizardGUI) context.getBean("bootstrapWizardGUI", model, controller);
      registryManager = UabRegistryManager.getInstance();

      wizardGui.setTitle("UAB Bootstrap v" + getVersionId());

      // Makes the GUI known to the descriptors before any panel descriptor is created by
      // registerPanel.
      WizardPanelDescriptor.setWizard(wizardGui);

      SplashScreen.setProgress(40);

      // The order of these steps matters. The introduction panel is registered and made current
      // before controller.init runs. The launcher panel is registered before
      // setBootstrapDefaultMode makes it current, and setBootstrapMode runs last so it can
      // override that default. The splash progress climbs 40, 50, 60, 70, 80, 90 and then 100.
      registerPanel("introductionPanel", 50);
      wizardGui.setCurrentPanel(IntroductionPanelDescriptor.IDENTIFIER);
      controller.init();
      registerPanel("installationPanel", 60);
      registerPanel("launcherPanel", 70);
      setBootstrapDefaultMode();
      registerPanel("connectionErrorPanel", 80);
      registerPanel("progressPanel", 90);

      // The component launcher panel is not registered here; only its handler is attached, under
      // the descriptor's identifier.
      registerPanelHandler(ComponentLauncherPanelDescriptor.IDENTIFIER, "componentLauncherPanelHandler");

      setBootstrapMode();

      SplashScreen.setProgress(100);
      LOGGER.info("Bootstrap wizard initialization finished.");
   }

   /**
    * Bean names follow a fixed pattern. For example, "launcherPanel" is looked up with
    * "launcherPanelDescriptor" for its descriptor and "launcherPanelHandler" for its handler.
    */
   private void registerPanel(String panelId, int progressValue) {
      WizardPanel panel = (WizardPanel) context.getBean(panelId);
      WizardPanelDescriptor descriptor = null;
      try {
         descriptor = (WizardPanelDescriptor) context.getBean(panelId + "Descriptor", panel);
      }
      catch (ClassCastException e) {
         String msg = "Exception creating instance of WizardPanelDescriptor for panel " + panelId;
         LOGGER.log(Level.SEVERE, msg, e);
         return;
      }
      wizardGui.registerWizardPanel(descriptor.getPanelDescriptorIdentifier(), descriptor);
      registerPanelHandler(descriptor.getPanelDescriptorIdentifier(), panelId + "Handler");
      SplashScreen.setProgress(progressValue);
   }

   /**
    * Falls back to the "defaultPanelHandler" bean whenever the named handler bean cannot be
    * obtained. For that reason the failure is logged only at FINE level.
    */
   private void registerPanelHandler(Object descriptorId, String handlerId) {
      IPanelHandler handler;
      try {
         handler = (IPanelHandler) context.getBean(handlerId, wizardGui);
      }
      catch (BeansException e) {
         String msg = "Exception loading the bean " + handlerId;
         LOGGER.log(Level.FINE, msg, e);
         handler = (IPanelHandler) context.getBean("defaultPanelHandler", wizardGui);
      }
      controller.registerPanelHandler(descriptorId, handler);
   }

   /**
    * Detects the wizard mode at least for the first time. Then, the wizard will be initialized
    * with the appropiate panel. For example, if there are no UAB components installed, the Install
    * panel will be shown, otherwise, the Launcher panel will be shown.
    */
   private void setBootstrapMode() {
      if (model.areBootstrapUpdatesAvailable()) {
         setBootstrapUpdateMode();
      }
      else if (!areComponentsInstalled()) {
         setBootstrapInstallerMode();
      }
      else {
         if (model.isCheckUpdates()) {
            if (model.areComponentUpdatesAvailable()) {
               setComponentUpdateMode();
            }
            else if (model.areResourceUpdatesAvailable()) {
               setResourceUpdateMode();
            }
         }
      }
   }

   private void setBootstrapDefaultMode() {
      model.setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.LAUNCHER);
      wizardGui.setCurrentPanel(LauncherPanelDescriptor.IDENTIFIER);
   }

   /**
    * The mode stays LAUNCHER while the progress panel is shown. The dialog is displayed before the
    * message box appears, and the controller then performs the bootstrap update.
    */
   private void setBootstrapUpdateMode() {
      model.setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.LAUNCHER);
      wizardGui.setCurrentPanel(ProgressPanelDescriptor.IDENTIFIER);
      wizardGui.showDialog();
      JOptionPane.showMessageDialog(AWizard.getWizardManager().getWizardGUI().getFrame(),
               "There is a new UAB Bootstrap version available.\nThe application must be updated.",
               "New updates available", JOptionPane.INFORMATION_MESSAGE);
      controller.updateBootstrap();
   }

   private void setComponentUpdateMode() {
      int retVal = JOptionPane.showConfirmDialog(
               AWizard.getWizardManager().getWizardGUI().getFrame(),
               "There are new updates available for the installed components.\nDo you want to update?",
               "New updates available", JOptionPane.YES_NO_OPTION);

      // Answering No, or closing the dialog, leaves the current launcher panel in place.
      if (retVal == JOptionPane.YES_OPTION) {
         wizardGui.setCurrentPanel(InstallationPanelDescriptor.IDENTIFIER);
      }
   }

   private void setResourceUpdateMode() {
      int retVal = JOptionPane.showConfirmDialog(
               AWizard.getWizardManager().getWizardGUI().getFrame(),
               "There are resource packages available for the installed components.\nDo you want to update?",
               "New updates available", JOptionPane.YES_NO_OPTION);

      // The resource update is started through the controller held by the GUI, after the progress
      // panel has been made current.
      if (retVal == JOptionPane.YES_OPTION) {
         wizardGui.setCurrentPanel(ProgressPanelDescriptor.IDENTIFIER);
         wizardGui.getWizardController().updateResources();
      }
   }

   private void setBootstrapInstallerMode() {
      model.setBootstrapMode(BootstrapWizardModel.BootstrapWizardMode.INSTALLER);
      wizardGui.setCurrentPanel(IntroductionPanelDescriptor.IDENTIFIER);
   }

   private boolean areComponentsInstalled() {
      List<UabComponent> installedComponents = registryManager.getUabComponents();
      // A null list and an empty list both count as having no installed components.
      return !(installedComponents == null || installedComponents.isEmpty());
   }

   public static void main(String... args) {
      // Fixes the JAXP DOM parser implementation for the whole process before any XML is read.
      System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
               "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

      String uabHome = null;
      // Only arguments that start with "-" are examined. "-UABHome=/opt/uab" gives the key
      // "UABHome", matched without regard to case, and the value "/opt/uab"; a later occurrence
      // overrides an earlier one. "-snapshot=true" contains "=", so it goes into the key branch
      // and does not set the snapshot flag.
      for (String arg : args) {
         if (arg.startsWith("-")) {
            if (arg.contains("=")) {
               String key = arg.substring(1, arg.indexOf('='));
               String value = arg.substring(arg.indexOf('=') + 1);
               if ("UABHome".equalsIgnoreCase(key)) {
                  uabHome = value;
               }
            }
            else if ("-snapshot".equalsIgnoreCase(arg) || "-s".equalsIgnoreCase(arg)) {
               snapshots = true;
            }
         }
      }

      // A missing or empty home directory prints the usage line and ends the process with status
      // -1.
      if (StringUtils.isEmpty(uabHome)) {
         System.out.println("Usage: ");
         System.out.println("\t " + Bootstrap.class.getName() + " -UABHome=\"<UABHome>\"");
         System.exit(-1);
      }

      try {
         new Bootstrap(uabHome).run();
      }
      catch (CouldNotGetRegistryManagerException | RepositoryLoaderException e) {
         LOGGER.log(Level.SEVERE, "Exception initializing the Bootstrap", e);
      }
   }

}

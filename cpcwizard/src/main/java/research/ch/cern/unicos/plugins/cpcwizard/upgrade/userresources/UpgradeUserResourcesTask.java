/*
 * Upgrades one user resources spec file, named in the config as an xml or xlsx path, and reports
 * the resulting path and whether it succeeded. call counts the UserResources instances in the
 * original, runs the static spec upgrade, then reopens the upgraded output and deletes instances
 * until the count matches the original again. The config's end callback fires once on every way
 * out of call, including the skip and failure cases.
 */
package research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.FileUtils;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.upgrade.SpecFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.exception.SpecFileUpgradeException;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecInitializerConfiguration;
import research.ch.cern.unicos.utilities.upgrade.spec.SpecUpgradeResult;
import research.ch.cern.unicos.wizard.components.fileactions.FilePathModifierResult;
import research.ch.cern.unicos.wizard.components.fileactions.IFilePathModifierResult;

/**
 * The task which upgrades a given user resources file.
 * <p>
 * In short, the process involves two steps:<br>
 * First, an upgrade between the old format and the new one is performed.<br>
 * Then, a number of units are removed to be compliant with the original number.
 * 
 */
public class UpgradeUserResourcesTask implements Callable<IFilePathModifierResult> {
      
   /**
    * Supplies the paths, prefix, resources and end callback; only read here, never changed.
    */
   private UpgradeUserResourcesConfig config;
   
   private static final UABLogger UABLOGGER = UABLogger.getLogger();
      
   public UpgradeUserResourcesTask(UpgradeUserResourcesConfig config) {
      this.config = config;
   }

   @Override
   public IFilePathModifierResult call() throws Exception {
      FilePathModifierResult upgradeResult = new FilePathModifierResult();  
      // Preset so a skipped or failed upgrade still reports the untouched original file.
      upgradeResult.setResultFilePath(config.getOriginalFilePath());
      
      try {
         File selectedFile = new File (config.getOriginalFilePath());
         String extension = FileUtils.getFileExtension(selectedFile);
         
         // The extension test ignores case: Res.XLSX proceeds, while Res.xls or a missing file is
         // skipped without throwing.
         if (!selectedFile.exists() || (!"xml".equalsIgnoreCase(extension) && !"xlsx".equalsIgnoreCase(extension))) {
            UABLOGGER.log(Level.FINE, "File: '" + selectedFile.getAbsolutePath() + "' does not exist or is invalid resources file. Skipping.");
         
            upgradeResult.setSuccess(false);
            return upgradeResult;
         }
         
         UABLOGGER.log(Level.FINE, "Upgrading user resources file: " + selectedFile.getAbsolutePath());
         
         SpecInitializerConfiguration initializerConfiguration = new SpecInitializerConfiguration(config.getFilePrefix(),
                                                                                                    config.getUserResourcesDirectory(),
                                                                                                    config.getUpgradeConfigPath());
         IInstancesFacade resourceSpecs                = SpecFactory.getSpec(selectedFile.getAbsolutePath());
         // Counted before the upgrade, because the upgrade may add units; this number is the
         // target that deleteSpareResources trims back to.
         int     numUserResources                      = resourceSpecs.getDeviceType("UserResources").getAllDeviceTypeInstances().size();
         // Must come before the static upgrade call below; the returned bean itself is discarded.
         CoreManager.getCoreBeansFactory().getBean(SpecFileUpgrade.class); // the lazy bean the static upgrade runs on
         SpecUpgradeResult specUpgradeResult           = SpecFileUpgrade.upgrade(resourceSpecs, config.getResources(), initializerConfiguration);      
         deleteSpareResources(specUpgradeResult.getOutputFilePath(), numUserResources);
                  
         upgradeResult.setResultFilePath(specUpgradeResult.getOutputFilePath());  
      }
      catch (SpecFileUpgradeException | CouldNotOpenSpecsException | CouldNotSaveSpecsException ex) {
         upgradeResult.setSuccess(false);
         return upgradeResult;
      }
      finally
      {
         // Runs even after the early return in the skip branch and when an uncaught exception
         // leaves call, so the end callback fires on every path.
         config.getUserResourcesUpgradeEndCallback().accept(null);
      }
      
      // Reached only when both the upgrade and the trimming finished without a caught exception.
      upgradeResult.setSuccess(true);
      return upgradeResult;

   }
   
   /**
    * Remove a number of user resources units equal to the difference between original and final units.
    */
   private void deleteSpareResources(String filePath, int originalResources) throws CouldNotSaveSpecsException, CouldNotOpenSpecsException {
      // Reopens the upgraded output file rather than reusing the pre-upgrade spec, since that file
      // is what the upgrade wrote.
      IInstancesFacade resourceSpecs         = SpecFactory.getSpec(filePath);     
      IDeviceType userResources              = resourceSpecs.getDeviceType("UserResources");
      List<IDeviceInstance> newUserResources = userResources.getAllDeviceTypeInstances();
      
      // Only an increase is trimmed; if the count stayed the same or fell, nothing is deleted.
      // Example: 5 original units and 8 after the upgrade give 3 passes.
      if (newUserResources.size() > originalResources) {
         int resourcesToRemove = newUserResources.size() - originalResources;
         
         for(int i=0; i<resourcesToRemove; i++) {
            // Each pass deletes the instance at the list's last index as read on that pass.
            userResources.deleteInstance(newUserResources.get(newUserResources.size() - 1));
         }
      }
      
      // Saved even when nothing was removed.
      resourceSpecs.saveInstances();
   }
   
}

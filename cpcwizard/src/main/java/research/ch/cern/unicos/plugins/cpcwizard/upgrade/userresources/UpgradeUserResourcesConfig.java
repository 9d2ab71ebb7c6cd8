package research.ch.cern.unicos.plugins.cpcwizard.upgrade.userresources;

import java.util.function.Consumer;

import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * Settings for one user resources upgrade, filled through setters and read by
 * UpgradeUserResourcesTask.
 */
public class UpgradeUserResourcesConfig {

   /**
    * The absolute path to the original, unmodified file to upgrade.
    */
   private String originalFilePath;
   
   /**
    * The path in plugin space to the configuration file for the upgrade. 
    */
   private String configPath;
   
   /**
    * The prefix to be used by the spec upgrade for each device.
    */
   private String filePrefix;
      
   /**
    * The path to the resources from userreport which must be filled with user resources information.
    */
   private String userResourcesDirectory;
   
   /**
    * The path to the upgrade configuration, used by the transformation
    */
   private String upgradeConfigPath;
   
   /**
    * Passed unchanged to the spec upgrade as the resources to upgrade against.
    */
   private UabResource resources;
   
   /**
    * Run by UpgradeUserResourcesTask after every attempt, including skipped or failed ones, so it
    * must be set before the task runs or the task throws a NullPointerException.
    */
   private Consumer<Void> userResourcesUpgradeEndCallback;
   
   
   public String getOriginalFilePath() {
      return originalFilePath;
   }
   public void setOriginalFilePath(String originalFilePath) {
      this.originalFilePath = originalFilePath;
   }
   
   public String getConfigPath() {
      return configPath;
   }
   public void setConfigPath(String configPath) {
      this.configPath = configPath;
   }
   
   public String getFilePrefix() {
      return filePrefix;
   }
   public void setFilePrefix(String filePrefix) {
      this.filePrefix = filePrefix;
   }
   
   public String getUserResourcesDirectory() {
      return userResourcesDirectory;
   }
   public void setUserResourcesDirectory(String userResourcesDirectory) {
      this.userResourcesDirectory = userResourcesDirectory;
   }
   
   public String getUpgradeConfigPath() {
      return upgradeConfigPath;
   }
   public void setUpgradeConfigPath(String upgradeConfigPath) {
      this.upgradeConfigPath = upgradeConfigPath;
   }
   
   public UabResource getResources() {
      return resources;
   }
   public void setResources(UabResource resources) {
      this.resources = resources;
   }
   
   public void setUserResourcesUpgradeEndCallback(Consumer<Void> userResourcesUpgradeEndCallback) {
      this.userResourcesUpgradeEndCallback = userResourcesUpgradeEndCallback;
   }   
   public Consumer<Void> getUserResourcesUpgradeEndCallback() {
      return userResourcesUpgradeEndCallback;
   }
   
}

/*
 * Connects the cpc-comm component to the shared upgrade framework by filling in the AUpgradePlugin
 * hooks with generic or empty behaviour. One instance is built lazily from a Spring application
 * context and then reused. start runs the upgrade without a user interface. Config resources come
 * from the application model provider, and a model failure is logged and returned as an empty
 * result instead of being thrown.
 */
package research.ch.cern.unicos.plugins.upgradeconfig;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Named;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.plugins.interfaces.AUpgradePlugin;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.upgrade.ConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.IConfigFileUpgrade;
import research.ch.cern.unicos.utilities.upgrade.application.IApplicationUpgrader;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelException;
import research.ch.cern.unicos.wizard.generation.model.UnicosApplicationModelProvider;

@Named
public class CpcCommUpgradeConfig extends AUpgradePlugin
{
  private static final Logger LOGGER = Logger.getLogger(CpcCommUpgradeConfig.class.getName());

  /**
   * Spring context file given to loadSpringAppContext in getPluginManager.
   */
  private static final String APP_CONTEXT = "spring/upgrade-config.xml";

  public static final String PLUGIN_ID = "CpcCommUpgradeConfig";

  /**
   * Cached instance returned by getPluginManager; null until its first call.
   */
  private static CpcCommUpgradeConfig plugin;

  /**
   * @return the current instance of the CPC Comm Upgrade Configuration plugin
   */
  public static CpcCommUpgradeConfig getPluginManager()
  {
    // The context is loaded on the first call only; later calls return the same instance.
    if (plugin == null)
    {
      plugin = AUpgradePlugin.loadSpringAppContext(CpcCommUpgradeConfig.class, APP_CONTEXT);
    }

    return plugin;
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  public String getId()
  {
    return PLUGIN_ID;
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected IApplicationUpgrader getSpecificApplicationUpgrader(final IApplicationUpgrader genericApplicationUpgrader,
                                                                final Consumer<Void> consumer)
  {
    // Generic upgrader used in cpc-comm
    return genericApplicationUpgrader;
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected IConfigFileUpgrade getSpecificConfigFileUpgrade(final String resourcesVersion)
  {
    // Generic upgrader used in cpc-comm
    return new ConfigFileUpgrade();
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected Optional<Resource> getSpecificConfigResource(final UabResource uabResource,
                                                         final String applicationPath)
  {
    try
    {
      // A new model provider is built on each call and resolves the upgrade model config for this
      // resource and application path. Optional.of throws if getConfigResource returns null.
      return Optional.of(new UnicosApplicationModelProvider().getUpgradeModelConfig(uabResource, applicationPath)
                                                             .getConfigResource());
    }
    catch (UnicosApplicationModelException e)
    {
      // Logged at INFO level; the caller learns of the failure only through the empty Optional.
      LOGGER.log(Level.INFO, "Error getting configuration resource: ", e);
      return Optional.empty();
    }
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected String getWizardGroup()
  {
    // Together with getWizardArtifact, this identifies the cpc-comm wizard to the base class.
    return "cern.uab.components.cpc-comm";
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected String getWizardArtifact()
  {
    return "cpc-comm-wizard";
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected boolean isUserResourcesUpgradeNecessary()
  {
    // Returning false tells the base class to skip upgrading user resources for this component.
    return false;
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  protected void cleanSpareFolders()
  {
    // Cleaning spare folders is not necessary.
  }

  /* (non-Javadoc)
   * @see AUpgradePlugin
   */
  @Override
  public void start()
  {
    // Always runs the upgrade in non-GUI mode, whatever launched the plugin.
    runNoGUI();
  }

}

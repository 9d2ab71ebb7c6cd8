package research.ch.cern.unicos.plugins.cpc.comm;

import javax.inject.Named;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.AGenericPlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/**
 * This class controls the access to the WinCC OA Configuration Plugin.
 */
@Named
public class WinccoaConfigGenerator extends AGenericPlugin
{

	/**
	 * The plugin manager
	 */
	private static IPlugin plugin = null;

	/**
	 * Spring Context
	 */
	private static final String APP_CONTEXT = "spring/cpc-comm-winccoa.xml";

	/**
	 * It initialises and returns the plugin
	 *
	 * @return The WinCC OA configuration plugin
	 */
	public static IPlugin getPluginManager()
	{
		// The context is loaded only on the first call; later calls reuse the stored plugin.
		if (WinccoaConfigGenerator.plugin == null)
		{
			WinccoaConfigGenerator.loadSpringAppContext();
		}
		return WinccoaConfigGenerator.plugin;
	}

	/**
	 * It loads the Spring context.
	 */
	private static void loadSpringAppContext()
	{
		// The core beans factory is the parent context, so beans declared in the plugin XML can
		// refer to core beans.
		ApplicationContext parentContext = CoreManager.getCoreBeansFactory();
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				new String[] { WinccoaConfigGenerator.APP_CONTEXT }, parentContext);
		// The plugin is the bean of this same class taken from the child context, so the static
		// field holds the Spring-managed instance, not one made with new.
		WinccoaConfigGenerator.plugin = context.getBean(WinccoaConfigGenerator.class);
	}

}

package research.ch.cern.unicos.plugins.cpc.comm.wizard;

import java.awt.event.KeyEvent;

import research.ch.cern.unicos.wizard.actions.GenerationActionMap;
import research.ch.cern.unicos.wizard.actions.KeyboardAction;

/**
 * Definition of the actions for the Main window.
 *
 */
public class CpcCommActionMap extends GenerationActionMap
{
	/** The Unique Identifier of the Winccoa Config Generator Action. */
	public static final String WINCCOA_CONFIG_GENERATOR_ID  = "WinccoaConfigGeneratorAction";

	private static final long   serialVersionUID = 1L;

	/**
	 * Private class constructor.
	 */
	private CpcCommActionMap()
	{
		//put the action in the map
		put(WINCCOA_CONFIG_GENERATOR_ID, new KeyboardAction("WinccoaConfigGenerator","WinccoaConfigGenerator", "Alt-W", KeyEvent.VK_W));
	}

	/**
	 * Gets the ActionMap of the Main Window context.
	 *
	 * @return The generation ActionMap
	 */
	public static CpcCommActionMap getInstance()
	{
		// The instance is created lazily on first call and stored in the inherited field, so the
		// key binding is registered only once.
		if (myself==null)
		{
			myself=new CpcCommActionMap();
		}

		// The cast holds only while this class is the one that filled the shared field.
		return (CpcCommActionMap) myself;
	}
}

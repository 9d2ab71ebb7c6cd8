/*
 * Supplies the CPC COMM wizard plug-in. The constructor builds the generation model, the
 * CpcCommWizardController and the CpcCommGui, and the getters hand these to the AGenerationWizard
 * base class. getPluginManager keeps one lazily created instance, and navigation starts on the
 * introduction panel.
 */
package research.ch.cern.unicos.plugins.cpc.comm.wizard;

import java.util.logging.Level;

import research.ch.cern.unicos.plugins.cpc.comm.wizard.descriptors.IntroductionPanelDescriptor;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.wizard.IWizard;
import research.ch.cern.unicos.wizard.IWizardGUI;
import research.ch.cern.unicos.wizard.generation.AGenerationWizard;
import research.ch.cern.unicos.wizard.generation.GenerationGUI;
import research.ch.cern.unicos.wizard.generation.GenerationModel;
import research.ch.cern.unicos.wizard.generation.IGenerationController;
import research.ch.cern.unicos.wizard.generation.IGenerationModel;

/**
 * The Wizard plug-in.
 *
 */
public class Wizard extends AGenerationWizard implements IWizard
{
	/**
	 * Returned by getId and also used in the constructor's error message.
	 */
	private final String               pluginId = "cpc-comm-wizard";
	private GenerationGUI  wizardGUI;
	private IGenerationModel           model;
	private IGenerationController      controller;

	/**
	 * Constructor of a plugin.
	 */
	public Wizard()
	{
	    // Order matters: the model must exist before the GUI, which receives it together with the
	    // controller. If any step throws, the error is logged and each field not yet assigned
	    // stays null, so its getter returns null.
	    try
	    {
	        model = new GenerationModel(super.getPluginsSet());
	        controller = new CpcCommWizardController();
	        wizardGUI = new CpcCommGui(model, controller, 650, 730);
	        model.setWindowTitle("CPC COMM Wizard v" + getVersionId());
	    }
	    catch(Exception e)
	    {
	        UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Exception initializing the " + getId() + " plug-in: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
	        e.printStackTrace();
	    }
	}

	/**
	 * Gets the Wizard singleton instance from the Wizard class.
	 * @return The plugin instance.
	 */
	public static IPlugin getPluginManager()
	{
	    // Created on the first call only; later calls return the same instance.
	    if (wizardInstance == null)
	        wizardInstance = new Wizard();

	    return wizardInstance;
	}

	public String getId()
	{
		return pluginId;
	}

	public IWizardGUI getWizardGUI()
	{
		return wizardGUI;
	}

	@Override
	public IGenerationModel getWizardModel()
	{
		return this.model;
	}

	protected IGenerationController getWizardController()
	{
		return controller;
	}

	public Object getInitialPanelIdentifier()
	{
		return IntroductionPanelDescriptor.IDENTIFIER;
	}
}
